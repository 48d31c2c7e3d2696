package com.calvotro.common2;

import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Collects name=value entries in insertion order and prints them as SimpleName{a=1, b=null}.
 */
public class ObjectToStringBuilder {
  private final List<FieldEntry> entries = new LinkedList<FieldEntry>();
  
  protected final Object target;
  
  public ObjectToStringBuilder(Object paramObject) {
    this.target = paramObject;
  }
  
  public final ObjectToStringBuilder add(String paramString, Object paramObject) {
    FieldEntry fieldEntry = new FieldEntry();
    this.entries.add(fieldEntry);
    fieldEntry.nullValue = (paramObject == null);
    // A null value prints as the text null, through StringBuilder.append.
    fieldEntry.text.append(paramString).append('=').append(paramObject);
    return this;
  }
  
  @Override
  public String toString() {
    String str = this.target.getClass().getSimpleName();
    // Anonymous classes have no simple name; fall back to the superclass.
    if (TextUtils.isEmpty(str))
      str = this.target.getClass().getSuperclass().getSimpleName(); 
    StringBuilder stringBuilder1 = new StringBuilder(32);
    stringBuilder1.append(str).append('{');
    boolean bool = false;
    StringBuilder stringBuilder2 = stringBuilder1;
    for (FieldEntry fieldEntry : this.entries) {
      // The separator goes before every entry except the first, so a builder with no entries
      // prints SimpleName{}.
      if (bool) {
        stringBuilder2.append(", ");
      } else {
        bool = true;
      } 
      stringBuilder2.append(fieldEntry.text);
    } 
    stringBuilder2.append('}');
    return stringBuilder1.toString();
  }
  
  static final class FieldEntry {
    boolean nullValue;
    
    final StringBuilder text = new StringBuilder();
  }
}
