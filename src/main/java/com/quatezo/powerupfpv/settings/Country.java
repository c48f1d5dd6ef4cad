/*
 * A selectable list entry for a country, holding a display name, a code and the continent used to
 * choose Wi-Fi channels. The checked flag is the only value that changes after construction.
 */
package com.quatezo.powerupfpv.settings;

public class Country implements SimpleDatasetType {
  private String name;
  private boolean isChecked;
  private boolean isFirst;
  private String code;
  private String continent;

  public Country(String name, boolean isChecked, boolean isFirst, String code, String continent) {
    this.name = name;
    this.isChecked = isChecked;
    this.isFirst = isFirst;
    this.code = code;
    this.continent = continent;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override public boolean isChecked() {
    return isChecked;
  }

  @Override public void setChecked(boolean checked) {
    isChecked = checked;
  }

  @Override public String getText() {
    // Returns the first character of the name; an empty name throws
    // StringIndexOutOfBoundsException.
    return name.substring(0, 1);
  }

  @Override public boolean isFirst() {
    return isFirst;
  }

  public String getCode() {
    return code;
  }

  public String getContinent() {
    return continent;
  }
}
