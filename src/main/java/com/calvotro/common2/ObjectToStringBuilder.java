/*
 * Collects name=value entries in insertion order and formats them as SimpleName{a=1, b=2};
 * subclasses such as FieldReflectionToString supply the entries.
 */
package com.calvotro.common2;

import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

public class ObjectToStringBuilder {
  private final List<FieldEntry> entries = new LinkedList<FieldEntry>();
  
  protected final Object target;
  
  public ObjectToStringBuilder(Object target) {
    this.target = target;
  }
  
  public final ObjectToStringBuilder add(String name, Object value) {
    FieldEntry fieldEntry = new FieldEntry();
    this.entries.add(fieldEntry);
    fieldEntry.nullValue = (value == null);
    // StringBuilder.append(Object) goes through String.valueOf, so a null value prints as
    // name=null.
    fieldEntry.text.append(name).append('=').append(value);
    return this;
  }
  
  @Override
  public String toString() {
    String str = this.target.getClass().getSimpleName();
    // Anonymous classes have no simple name; fall back to the superclass.
    if (TextUtils.isEmpty(str))
      str = this.target.getClass().getSuperclass().getSimpleName(); 
    // For example, add("id", 5) then add("tag", null) on a Foo gives Foo{id=5, tag=null}.
    StringBuilder builder = new StringBuilder(32);
    builder.append(str).append('{');
    // The separator goes before every entry except the first; with no entries the result is just
    // Name{}.
    boolean needsSeparator = false;
    for (FieldEntry fieldEntry : this.entries) {
      if (needsSeparator) {
        builder.append(", ");
      } else {
        needsSeparator = true;
      } 
      builder.append(fieldEntry.text);
    } 
    builder.append('}');
    return builder.toString();
  }
  
  static final class FieldEntry {
    boolean nullValue;
    
    final StringBuilder text = new StringBuilder();
  }
}
