package com.quatezo.powerupfpv.settings;

/**
 * One WiFi channel row of the channel picker; the name is the channel number.
 */
public class Channel implements SimpleDatasetType {
  private String name;
  private boolean isChecked;

  public Channel(String name, boolean isChecked) {
    this.name = name;
    this.isChecked = isChecked;
  }

  @Override public String getName() {
    return name;
  }

  @Override public boolean isChecked() {
    return isChecked;
  }

  @Override public void setChecked(boolean checked) {
    isChecked = checked;
  }

  /**
   * Every channel is its own group, so its initial is the whole number.
   */
  @Override public String getText() {
    return name;
  }

  @Override public boolean isFirst() {
    return true;
  }
}
