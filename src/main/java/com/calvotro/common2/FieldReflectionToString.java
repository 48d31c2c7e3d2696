/*
 * Builds a toString of the form Name{field=value, ...} from every declared field of the target and
 * its superclasses. The fields are found by reflection and passed to ObjectToStringBuilder.add,
 * and the base class then formats them.
 */
package com.calvotro.common2;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public final class FieldReflectionToString extends ObjectToStringBuilder {
  // Synthetic outer-instance references and serialVersionUID are skipped.
  private static final Pattern[] IGNORED_PATTERNS = {
    Pattern.compile("^this\\$\\d+$"), 
    Pattern.compile("^serialVersionUID$")
  };
  
  public FieldReflectionToString(Object target) {
    super(target);
  }
  
  @Override
  public final String toString() {
    // A HashSet, so the printed field order follows hash iteration rather than declaration order.
    HashSet<Field> hashSet = new HashSet<Field>();
    Class<?> clazz = this.target.getClass();
    Class superclass = clazz.getSuperclass();
    if (superclass != null)
      collectFields(superclass, hashSet); 
    hashSet.addAll(Arrays.asList(clazz.getDeclaredFields()));
    fields:
    for (Field field : hashSet) {
      String str = field.getName();
      for (Pattern pattern : IGNORED_PATTERNS) {
        if (pattern.matcher(str).matches())
          continue fields;
      } 
      field.setAccessible(true);
      try {
        // Fields whose value cannot be read are left out of the output.
        add(str, field.get(this.target));
      } catch (IllegalArgumentException|IllegalAccessException illegalArgumentException) {}
    } 
    return super.toString();
  }
  
  /**
   * Recurses up to the root superclass and adds each class's declared fields, static ones
   * included.
   */
  private static void collectFields(Class<? extends Object> type, Set<Field> fields) {
    Class clazz = type.getSuperclass();
    if (clazz != null)
      collectFields(clazz, fields); 
    fields.addAll(Arrays.asList(type.getDeclaredFields()));
  }
}
