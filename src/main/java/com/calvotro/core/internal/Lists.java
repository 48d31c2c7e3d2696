package com.calvotro.core.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Lists {

  private Lists() {
  }

  /**
   * A new mutable list holding the given elements in order.
   */
  @SafeVarargs
  public static <E> List<E> newArrayList(E... elements) {
    final List<E> list = new ArrayList<E>(elements.length);
    Collections.addAll(list, elements);
    return list;
  }
}
