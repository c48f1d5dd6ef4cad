package com.quatezo.powerupfpv.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * The list's merge fields sent with a member; FNAME is the list API's first name field.
 */
public class MergeField {
  @SerializedName("FNAME") private String firstName;

  public MergeField(String firstName) {
    this.firstName = firstName;
  }
}
