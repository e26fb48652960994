/*
 * A SubNFA subtype that adds no members, so only its type sets it apart.
 */
package com.pelrivan.xqsys.codebuilder;

public class UnsuportedSubNFA extends SubNFA {}
