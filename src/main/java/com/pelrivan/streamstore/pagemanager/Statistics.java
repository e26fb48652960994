/*
 * Statistics objects check a constraint and print themselves to the console or to HTML.
 */
package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.HtmlOutputStream;

interface Statistics {
 boolean checkConstraint ();
 void show ();
 void show (HtmlOutputStream hos) throws Exception;
}
