/*
 * Returns true only when the receiver is null, and false for any value.
 */
package hx.infrastructure.ext

fun Any?.isNull()=when
{
    this==null->true
    else->false
}
