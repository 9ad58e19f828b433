/*
 * Declares two name getters, one of which takes a flag; both may throw F1Exception.
 */
package com.f1j.data.jdbc;

import com.quavivan.util.F1Exception;

interface NameSource {
  String getName() throws F1Exception;
  
  String getName(boolean flag) throws F1Exception;
}
