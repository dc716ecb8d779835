/*
 * Declares an empty class that has no fields or methods.
 */
package com.app.baseframe.tool;

public class AsyncImageLoader {
}
