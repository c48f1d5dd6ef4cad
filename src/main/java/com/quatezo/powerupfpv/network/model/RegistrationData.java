/*
 * Holds the body sent to register a user: an email, a status, and a merge-field object built from
 * the name. The Gson annotations map each field to the JSON key written above it.
 */
package com.quatezo.powerupfpv.network.model;

import com.google.gson.annotations.SerializedName;

public class RegistrationData {
  @SerializedName("email_address") private String email;
  @SerializedName("status") private String status;
  @SerializedName("merge_fields") private MergeField mergeField;

  public RegistrationData(String name, String email, String status) {
    setEmail(email);
    setStatus(status);
    setMergeField(new MergeField(name));
  }

  /**
   * Works like the three-argument constructor, but the status is always "subscribed".
   */
  public RegistrationData(String nameField, String email) {
    setMergeField(new MergeField(nameField));
    setEmail(email);
    setStatus("subscribed");
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public MergeField getMergeField() {
    return mergeField;
  }

  public void setMergeField(MergeField mergeField) {
    this.mergeField = mergeField;
  }
}
