/*
 * Declares no members, so implementing it only adds the Tagged type.
 */
package com.quavivan.util;

public interface Tagged {
}
