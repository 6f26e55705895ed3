/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ralvatra.battlemusic.bonebh;

class Placeholder {
}
