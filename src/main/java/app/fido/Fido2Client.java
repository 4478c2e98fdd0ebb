/*
 * A GoogleApi client for the FIDO2 API, bound to an activity with no options. Errors go through
 * ApiErrorMapper.
 */
package app.fido;

import android.app.Activity;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.internal.fido.zzo;

import errors.ApiErrorMapper;

public final class Fido2Client extends GoogleApi<Api.ApiOptions.NoOptions> {
  @Deprecated
  public Fido2Client(Activity activity) {
    super(activity, API, Api.ApiOptions.NO_OPTIONS,
        new ApiErrorMapper());
  }

  /**
   * The API is named "Fido.FIDO2_API" and uses zzo as its client builder. As a static field it is
   * set when the class loads, before any constructor passes it to super.
   */
  private static final Api API = new Api<Api.ApiOptions.NoOptions>(
      "Fido.FIDO2_API", new zzo(),
      new Api.ClientKey<>());
}
