/*
 * Declares an empty final class that has no fields or methods.
 */
package com.zenvivel.note.utils;

public final class UtilityHolder {}
