/*
 * Implementers return a statistics snapshot object, possibly throwing IOException.
 */
package com.pelrivan.streamstore.pagemanager;

import java.io.IOException;

interface Statisticable {
 Object takeASnapShot () throws IOException;
}
