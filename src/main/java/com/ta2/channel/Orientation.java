/*
 * Orientation values Unknown, Portrait and Landscape, visible only within this package.
 */
package com.ta2.channel;

enum Orientation
{
    Unknown,

    Portrait,

    Landscape
}
