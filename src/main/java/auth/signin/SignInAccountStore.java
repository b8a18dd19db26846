/*
 * Keeps one process-wide store for reading saved Google sign-in accounts from a private
 * SharedPreferences file. Callers obtain it through getInstance, which builds it once under a
 * static lock. getDefaultAccount first reads the default account's identifier, then builds a
 * derived key from it and reads the stored JSON for that account. Each preference read goes
 * through readString, which holds the per-instance lock.
 */
package auth.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

public class SignInAccountStore
{
  /**
   * Static lock that guards creation of and access to sInstance.
   */
  private static final Lock sLk;

  @GuardedBy("sLk")
  private static SignInAccountStore sInstance;

  private final Lock mLk;

  @GuardedBy("mLk")
  private final SharedPreferences mPrefs;

  static
  {
    sLk = new ReentrantLock();
  }

  SignInAccountStore(Context context)
  {
    this.mLk = new ReentrantLock();
    this.mPrefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
  }

  /**
   * Returns the single shared store; a null context fails the precondition check, and once the
   * store exists later contexts are ignored.
   */
  public static SignInAccountStore getInstance(Context context)
  {
    Preconditions.checkNotNull(context);
    sLk.lock();
    try
    {
      if (sInstance == null)
        sInstance = new SignInAccountStore(context.getApplicationContext());
      return sInstance;
    }
    finally
    {
      sLk.unlock();
    }
  }

  /**
   * Joins prefix and value with a colon, e.g. ("googleSignInAccount", "abc") gives
   * "googleSignInAccount:abc"; the builder capacity is the exact result length, and a null value
   * counts as "null".
   */
  private static final String buildKey(String prefix, String value)
  {
    int i = String.valueOf(value).length();
    StringBuilder builder = new StringBuilder(i + 1 + prefix.length());
    builder.append(prefix);
    builder.append(":");
    builder.append(value);
    return builder.toString();
  }

  /**
   * Returns null when no default identifier is stored, when that identifier is empty, or when no
   * JSON is stored under its derived key.
   */
  public GoogleSignInAccount getDefaultAccount()
  {
    String defaultAccount = readString("defaultGoogleSignInAccount");
    GoogleSignInAccount account = null;
    if (!TextUtils.isEmpty(defaultAccount))
    {
      String json = readString(buildKey("googleSignInAccount", defaultAccount));
      if (json != null)
      {
        try
        {
          account = GoogleSignInAccount.zab(json);
        }
        catch (JSONException e)
        {
          // An unreadable stored account is treated as absent.
        }
      }
    }
    return account;
  }

  /**
   * Returns null when the key is absent.
   */
  protected final String readString(String key)
  {
    this.mLk.lock();
    try
    {
      return this.mPrefs.getString(key, null);
    }
    finally
    {
      this.mLk.unlock();
    }
  }
}
