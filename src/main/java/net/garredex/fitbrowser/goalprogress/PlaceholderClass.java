/*
 * Declares an empty package-private class with no fields or methods.
 */
package net.garredex.fitbrowser.goalprogress;

class PlaceholderClass
{
}
