package com.a.a;

/**
 * Stand-in for the crash-reporting kit under its short name; it reports nothing.
 */
public class a_2 {
}
