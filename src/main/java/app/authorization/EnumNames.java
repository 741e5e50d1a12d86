/*
 * Translates small int codes, numbered from 1, into fixed strings, flags or longs, and translates
 * several of those strings back into codes, alongside a few string, logging and argument-check
 * helpers. Each int-to-string method tests the code against its listed values in order and returns
 * the matching constant. The FromName methods invert several of those tables, so
 * presenceModeFromName(presenceModeName(3)) yields 3 again. Unknown codes are handled two ways:
 * most lookups throw a NullPointerException through throw null, while authErrorConstantName,
 * priorityName, tokenTypeName, jsonTokenName, presenceModeLabel, rosterSubscriptionName,
 * rosterItemTypeName and xmppErrorTypeLabel return the four-character string "null". The class
 * keeps no fields, so calls need no particular order.
 */
package app.authorization;

import com.google.android.gms.internal.auth.q0_2;
import com.garnelix.harmonyhub.sdk.Logger;

import java.util.Date;
import java.util.HashMap;

import org.jivesoftware.smack.packet.s_2;
import org.jivesoftware.smack.packet.t_2;

import json.JsonException;

/**
 * Declared abstract and given only static members, so callers use it without an instance; nothing
 * is shared between calls beyond objects the caller passes in.
 */
public abstract class EnumNames {

    /**
     * Maps codes 1 to 5 to lowercase presence words and is reversed exactly by
     * presenceModeFromName; presenceModeLabel holds the same table but returns "null" text instead
     * of throwing.
     */
    public static String presenceModeName(int value) {
        if (value == 1) return "chat";
        if (value == 2) return "available";
        if (value == 3) return "away";
        if (value == 4) return "xa";
        if (value == 5) return "dnd";
        // throw null raises a NullPointerException, so any code outside 1..5, including 0 and
        // negatives, fails here rather than yielding a default.
        throw null;
    }

    /**
     * Same five words as xmppErrorTypeLabel and the inverse of xmppErrorTypeFromName, e.g. 4 gives
     * "AUTH" and xmppErrorTypeFromName("AUTH") gives 4 back.
     */
    public static String xmppErrorTypeName(int value) {
        if (value == 1) return "WAIT";
        if (value == 2) return "CANCEL";
        if (value == 3) return "MODIFY";
        if (value == 4) return "AUTH";
        if (value == 5) return "CONTINUE";
        throw null;
    }

    /**
     * Codes 1..3 round-trip with actionTypeFromName, e.g. 3 gives "TEXT_CHANGED" and that text
     * gives 3.
     */
    public static String actionTypeName(int value) {
        if (value == 1) return "CLICK";
        if (value == 2) return "SELECTED";
        if (value == 3) return "TEXT_CHANGED";
        throw null;
    }

    /**
     * Returns uppercase constant names; audienceValueName maps the same codes to lowercase words
     * and code 1 to a null reference, so the two results are not interchangeable.
     */
    public static String defaultAudienceName(int value) {
        if (value == 1) return "NONE";
        if (value == 2) return "ONLY_ME";
        if (value == 3) return "FRIENDS";
        if (value == 4) return "EVERYONE";
        throw null;
    }

    /**
     * Round-trips with loginBehaviorFromName over codes 1..7, e.g. 5 gives "WEB_VIEW_ONLY" and
     * back.
     */
    public static String loginBehaviorName(int value) {
        if (value == 1) return "NATIVE_WITH_FALLBACK";
        if (value == 2) return "NATIVE_ONLY";
        if (value == 3) return "KATANA_ONLY";
        if (value == 4) return "WEB_ONLY";
        if (value == 5) return "WEB_VIEW_ONLY";
        if (value == 6) return "DIALOG_ONLY";
        if (value == 7) return "DEVICE_AUTH";
        throw null;
    }

    /**
     * Covers codes 1..60, the range authErrorCodeValues produces, and authErrorDisplayName maps
     * the same codes to a second spelling, e.g. 3 gives "SUCCESS" here and "Ok" there. Anything
     * outside falls through to "null" text rather than an exception.
     */
    public static String authErrorConstantName(int value) {
        if (value == 1) return "CLIENT_LOGIN_DISABLED";
        if (value == 2) return "SOCKET_TIMEOUT";
        if (value == 3) return "SUCCESS";
        if (value == 4) return "UNKNOWN_ERROR";
        if (value == 5) return "NETWORK_ERROR";
        if (value == 6) return "SERVICE_UNAVAILABLE";
        if (value == 7) return "INTNERNAL_ERROR";
        if (value == 8) return "ILLEGAL_ARGUMENT";
        if (value == 9) return "BAD_AUTHENTICATION";
        if (value == 10) return "BAD_TOKEN_REQUEST";
        if (value == 11) return "EMPTY_CONSUMER_PKG_OR_SIG";
        if (value == 12) return "NEEDS_2F";
        if (value == 13) return "NEEDS_POST_SIGN_IN_FLOW";
        if (value == 14) return "NEEDS_BROWSER";
        if (value == 15) return "UNKNOWN";
        if (value == 16) return "NOT_VERIFIED";
        if (value == 17) return "TERMS_NOT_AGREED";
        if (value == 18) return "ACCOUNT_DISABLED";
        if (value == 19) return "CAPTCHA";
        if (value == 20) return "ACCOUNT_DELETED";
        if (value == 21) return "SERVICE_DISABLED";
        if (value == 22) return "CHALLENGE_REQUIRED";
        if (value == 23) return "NEED_PERMISSION";
        if (value == 24) return "NEED_REMOTE_CONSENT";
        if (value == 25) return "INVALID_SCOPE";
        if (value == 26) return "USER_CANCEL";
        if (value == 27) return "PERMISSION_DENIED";
        if (value == 28) return "RESTRICTED_CLIENT";
        if (value == 29) return "INVALID_AUDIENCE";
        if (value == 30) return "UNREGISTERED_ON_API_CONSOLE";
        if (value == 31) return "THIRD_PARTY_DEVICE_MANAGEMENT_REQUIRED";
        if (value == 32) return "DM_INTERNAL_ERROR";
        if (value == 33) return "DM_SYNC_DISABLED";
        if (value == 34) return "DM_ADMIN_BLOCKED";
        if (value == 35) return "DM_ADMIN_PENDING_APPROVAL";
        if (value == 36) return "DM_STALE_SYNC_REQUIRED";
        if (value == 37) return "DM_DEACTIVATED";
        if (value == 38) return "DM_SCREENLOCK_REQUIRED";
        if (value == 39) return "DM_REQUIRED";
        if (value == 40) return "DEVICE_MANAGEMENT_REQUIRED";
        if (value == 41) return "ALREADY_HAS_GMAIL";
        if (value == 42) return "BAD_PASSWORD";
        if (value == 43) return "BAD_REQUEST";
        if (value == 44) return "BAD_USERNAME";
        if (value == 45) return "DELETED_GMAIL";
        if (value == 46) return "EXISTING_USERNAME";
        if (value == 47) return "LOGIN_FAIL";
        if (value == 48) return "NOT_LOGGED_IN";
        if (value == 49) return "NO_GMAIL";
        if (value == 50) return "REQUEST_DENIED";
        if (value == 51) return "SERVER_ERROR";
        if (value == 52) return "USERNAME_UNAVAILABLE";
        if (value == 53) return "GPLUS_OTHER";
        if (value == 54) return "GPLUS_NICKNAME";
        if (value == 55) return "GPLUS_INVALID_CHAR";
        if (value == 56) return "GPLUS_INTERSTITIAL";
        if (value == 57) return "GPLUS_PROFILE_ERROR";
        if (value == 58) return "AUTH_SECURITY_ERROR";
        if (value == 59) return "AUTH_BINDING_ERROR";
        if (value == 60) return "ACCOUNT_NOT_PRESENT";
        // The literal string "null" is returned, not a null reference, so a null check on the
        // result never detects an unknown code; callers must compare the text.
        return "null";
    }

    /**
     * Four ascending levels with 1 lowest; codes outside 1..4 give "null" text.
     */
    public static String priorityName(int value) {
        if (value == 1) return "LOW";
        if (value == 2) return "NORMAL";
        if (value == 3) return "HIGH";
        if (value == 4) return "IMMEDIATE";
        return "null";
    }

    /**
     * Codes 1 and 2 follow the same order as tokenKeyName, which maps them to full key strings but
     * throws on other codes.
     */
    public static String tokenTypeName(int value) {
        if (value == 1) return "ACCESS";
        if (value == 2) return "REFRESH";
        return "null";
    }

    /**
     * Ten token names for codes 1 through 10; no method in this class turns these names back into
     * codes.
     */
    public static String jsonTokenName(int value) {
        if (value == 1) return "BEGIN_ARRAY";
        if (value == 2) return "END_ARRAY";
        if (value == 3) return "BEGIN_OBJECT";
        if (value == 4) return "END_OBJECT";
        if (value == 5) return "NAME";
        if (value == 6) return "STRING";
        if (value == 7) return "NUMBER";
        if (value == 8) return "BOOLEAN";
        if (value == 9) return "NULL";
        if (value == 10) return "END_DOCUMENT";
        return "null";
    }

    /**
     * Same table as presenceModeName but tolerant of bad input: code 6 returns "null" here where
     * presenceModeName would throw.
     */
    public static String presenceModeLabel(int value) {
        if (value == 1) return "chat";
        if (value == 2) return "available";
        if (value == 3) return "away";
        if (value == 4) return "xa";
        if (value == 5) return "dnd";
        return "null";
    }

    /**
     * Inverse of rosterItemStatusFromName, e.g. 2 gives "unsubscribe" and that word gives 2.
     */
    public static String rosterSubscriptionName(int value) {
        if (value == 1) return "subscribe";
        if (value == 2) return "unsubscribe";
        return "null";
    }

    /**
     * Inverse of rosterItemTypeFromName over codes 1..5, with "remove" as 5.
     */
    public static String rosterItemTypeName(int value) {
        if (value == 1) return "none";
        if (value == 2) return "to";
        if (value == 3) return "from";
        if (value == 4) return "both";
        if (value == 5) return "remove";
        return "null";
    }

    /**
     * Same table as xmppErrorTypeName, but an unknown code yields "null" text instead of an
     * exception.
     */
    public static String xmppErrorTypeLabel(int value) {
        if (value == 1) return "WAIT";
        if (value == 2) return "CANCEL";
        if (value == 3) return "MODIFY";
        if (value == 4) return "AUTH";
        if (value == 5) return "CONTINUE";
        return "null";
    }

    /**
     * Matching is exact and case-sensitive, so "Away" or " away" reach the exception; the explicit
     * null check runs first, so the later concat never receives null and the message states the
     * cause.
     */
    public static int presenceModeFromName(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        if (name.equals("chat")) return 1;
        if (name.equals("available")) return 2;
        if (name.equals("away")) return 3;
        if (name.equals("xa")) return 4;
        if (name.equals("dnd")) return 5;
        // The message is a fixed prefix plus the rejected text, e.g. "busy" gives a message ending
        // in ".busy".
        throw new IllegalArgumentException("No enum constant org.jivesoftware.smack.packet.Presence.Mode.".concat(name));
    }

    /**
     * Reads back exactly the two words rosterSubscriptionName writes, returning 1 or 2.
     */
    public static int rosterItemStatusFromName(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        if (name.equals("subscribe")) return 1;
        if (name.equals("unsubscribe")) return 2;
        throw new IllegalArgumentException("No enum constant org.jivesoftware.smack.packet.RosterPacket.ItemStatus.".concat(name));
    }

    /**
     * Accepts exactly the five words rosterItemTypeName produces; any other text, empty included,
     * throws IllegalArgumentException.
     */
    public static int rosterItemTypeFromName(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        if (name.equals("none")) return 1;
        if (name.equals("to")) return 2;
        if (name.equals("from")) return 3;
        if (name.equals("both")) return 4;
        if (name.equals("remove")) return 5;
        throw new IllegalArgumentException("No enum constant org.jivesoftware.smack.packet.RosterPacket.ItemType.".concat(name));
    }

    /**
     * Inverse of both xmppErrorTypeName and xmppErrorTypeLabel for codes 1..5.
     */
    public static int xmppErrorTypeFromName(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        if (name.equals("WAIT")) return 1;
        if (name.equals("CANCEL")) return 2;
        if (name.equals("MODIFY")) return 3;
        if (name.equals("AUTH")) return 4;
        if (name.equals("CONTINUE")) return 5;
        throw new IllegalArgumentException("No enum constant org.jivesoftware.smack.packet.XMPPError.Type.".concat(name));
    }

    /**
     * Four names with no int-to-name counterpart in this class; the same null and mismatch rules
     * as the other FromName methods apply.
     */
    public static int compactionFromName(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        if (name.equals("AUTO")) return 1;
        if (name.equals("TEXT")) return 2;
        if (name.equals("BYTE")) return 3;
        if (name.equals("NUMERIC")) return 4;
        throw new IllegalArgumentException("No enum constant com.google.zxing.pdf417.encoder.Compaction.".concat(name));
    }

    public static int actionTypeFromName(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        if (name.equals("CLICK")) return 1;
        if (name.equals("SELECTED")) return 2;
        if (name.equals("TEXT_CHANGED")) return 3;
        throw new IllegalArgumentException("No enum constant com.facebook.appevents.codeless.internal.EventBinding.ActionType.".concat(name));
    }

    /**
     * Only two names are accepted, giving 1 or 2.
     */
    public static int mappingMethodFromName(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        if (name.equals("MANUAL")) return 1;
        if (name.equals("INFERENCE")) return 2;
        throw new IllegalArgumentException("No enum constant com.facebook.appevents.codeless.internal.EventBinding.MappingMethod.".concat(name));
    }

    /**
     * Accepts the uppercase forms from defaultAudienceName, not the lowercase ones from
     * audienceValueName, so "friends" throws while "FRIENDS" gives 3.
     */
    public static int defaultAudienceFromName(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        if (name.equals("NONE")) return 1;
        if (name.equals("ONLY_ME")) return 2;
        if (name.equals("FRIENDS")) return 3;
        if (name.equals("EVERYONE")) return 4;
        throw new IllegalArgumentException("No enum constant com.facebook.login.DefaultAudience.".concat(name));
    }

    public static int loginBehaviorFromName(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        if (name.equals("NATIVE_WITH_FALLBACK")) return 1;
        if (name.equals("NATIVE_ONLY")) return 2;
        if (name.equals("KATANA_ONLY")) return 3;
        if (name.equals("WEB_ONLY")) return 4;
        if (name.equals("WEB_VIEW_ONLY")) return 5;
        if (name.equals("DIALOG_ONLY")) return 6;
        if (name.equals("DEVICE_AUTH")) return 7;
        throw new IllegalArgumentException("No enum constant com.facebook.login.LoginBehavior.".concat(name));
    }

    /**
     * The ordinals 1..count of an int-coded enum, in order.
     */
    private static int[] ordinals(int count) {
        // A count of 0 yields an empty array and a negative count makes the allocation throw
        // NegativeArraySizeException; for count 3 the loop fills {1, 2, 3}.
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /**
     * Yields 1 through 27, the exact range authorizationKeyName accepts; a new array is built on
     * every call, so a caller may modify its copy without affecting later calls.
     */
    public static int[] legacyValues() {
        return ordinals(27);
    }

    /**
     * Yields 1 through 60, matching the ranges of authErrorConstantName and authErrorDisplayName,
     * so feeding each element to either never reaches their fallback branch.
     */
    public static int[] authErrorCodeValues() {
        return ordinals(60);
    }

    /**
     * Both results are standard Java digest algorithm names; any code other than 1 or 2 throws.
     */
    public static String digestAlgorithmName(int value) {
        if (value == 1) return "MD5";
        if (value == 2) return "SHA-256";
        throw null;
    }

    /**
     * One of six flag tables over codes 1..7, each throwing on other codes. Read across them, code
     * 6 is persistent, shared, remote and transient but not special or local, while code 7 is
     * special and nothing else.
     */
    public static boolean isPersistentType(int value) {
        if (value == 1) return true;
        if (value == 2) return false;
        if (value == 3) return false;
        if (value == 4) return true;
        if (value == 5) return false;
        if (value == 6) return true;
        if (value == 7) return false;
        throw null;
    }

    /**
     * Only code 7 returns true.
     */
    public static boolean isSpecialType(int value) {
        if (value == 1) return false;
        if (value == 2) return false;
        if (value == 3) return false;
        if (value == 4) return false;
        if (value == 5) return false;
        if (value == 6) return false;
        if (value == 7) return true;
        throw null;
    }

    /**
     * True for codes 1, 2 and 6.
     */
    public static boolean isSharedType(int value) {
        if (value == 1) return true;
        if (value == 2) return true;
        if (value == 3) return false;
        if (value == 4) return false;
        if (value == 5) return false;
        if (value == 6) return true;
        if (value == 7) return false;
        throw null;
    }

    /**
     * True only for 1 and 2, which are also the only codes for which isSharedType and isRemoteType
     * are both true.
     */
    public static boolean isLocalType(int value) {
        if (value == 1) return true;
        if (value == 2) return true;
        if (value == 3) return false;
        if (value == 4) return false;
        if (value == 5) return false;
        if (value == 6) return false;
        if (value == 7) return false;
        throw null;
    }

    /**
     * True for 1, 2, 3 and 6; code 3 is the only code that is remote but neither shared nor local.
     */
    public static boolean isRemoteType(int value) {
        if (value == 1) return true;
        if (value == 2) return true;
        if (value == 3) return true;
        if (value == 4) return false;
        if (value == 5) return false;
        if (value == 6) return true;
        if (value == 7) return false;
        throw null;
    }

    /**
     * True for 1, 4, 5 and 6; codes 1, 4 and 6 are also persistent, so these flags are not
     * mutually exclusive.
     */
    public static boolean isTransientType(int value) {
        if (value == 1) return true;
        if (value == 2) return false;
        if (value == 3) return false;
        if (value == 4) return true;
        if (value == 5) return true;
        if (value == 6) return true;
        if (value == 7) return false;
        throw null;
    }

    /**
     * Unlike tokenTypeName, which returns "null" text for unknown codes, this throws for anything
     * but 1 or 2.
     */
    public static String tokenKeyName(int value) {
        if (value == 1) return "com.amazon.identity.token.accessToken";
        if (value == 2) return "com.amazon.identity.token.refreshToken";
        throw null;
    }

    /**
     * Shifts codes down by one into longs, so 1 gives 0L and 5 gives 4L; outside 1..5 it throws
     * instead of computing value - 1.
     */
    public static long codeToLongValue(int value) {
        if (value == 1) return 0L;
        if (value == 2) return 1L;
        if (value == 3) return 2L;
        if (value == 4) return 3L;
        if (value == 5) return 4L;
        throw null;
    }

    /**
     * Code 1 returns a null reference, not text, so callers must handle null even for a valid
     * code; 2..4 give lowercase words and other codes throw.
     */
    public static String audienceValueName(int value) {
        if (value == 1) return null;
        if (value == 2) return "only_me";
        if (value == 3) return "friends";
        if (value == 4) return "everyone";
        throw null;
    }

    /**
     * Covers codes 1..27, the range legacyValues produces, so passing each element of that array
     * never throws; every result shares one dotted prefix and differs only in its last segment.
     */
    public static String authorizationKeyName(int value) {
        if (value == 1) return "com.amazon.identity.auth.device.authorization.token";
        if (value == 2) return "com.amazon.identity.auth.device.authorization.authorizationCode";
        if (value == 3) return "com.amazon.identity.auth.device.authorization.directedId";
        if (value == 4) return "com.amazon.identity.auth.device.authorization.deviceId";
        if (value == 5) return "com.amazon.identity.auth.device.authorization.appId";
        if (value == 6) return "com.amazon.identity.auth.device.authorization.causeId";
        if (value == 7) return "com.amazon.identity.auth.device.authorization.ungrantedScopes";
        if (value == 8) return "com.amazon.identity.auth.device.authorization.authorize";
        if (value == 9) return "com.amazon.identity.auth.device.authorization.clietId";
        if (value == 10) return "com.amazon.identity.auth.device.authorization.redirectURI";
        if (value == 11) return "com.amazon.identity.auth.device.authorization.onCancelType";
        if (value == 12) return "com.amazon.identity.auth.device.authorization.onCancelDescription";
        if (value == 13) return "com.amazon.identity.auth.device.authorization.useBrowserForAuthorization";
        if (value == 14) return "com.amazon.identity.auth.device.authorization.profile";
        if (value == 15) return "com.amazon.identity.auth.device.authorization.future.type";
        if (value == 16) return "com.amazon.identity.auth.device.authorization.noService";
        if (value == 17) return "com.amazon.identity.auth.device.authorization.scope_data";
        if (value == 18) return "com.amazon.identity.auth.device.authorization.code_challenge";
        if (value == 19) return "com.amazon.identity.auth.device.authorization.code_challenge_method";
        if (value == 20) return "com.amazon.identity.auth.device.authorization.return_auth_code";
        if (value == 21) return "com.amazon.identity.auth.device.authorization.sandbox";
        if (value == 22) return "com.amazon.identity.auth.device.authorization.checkAPIKey";
        if (value == 23) return "com.amazon.identity.auth.device.authorization.extraUrlParameters";
        if (value == 24) return "com.amazon.identity.auth.device.authorization.returnCode";
        if (value == 25) return "com.amazon.identity.auth.device.authorization.minTokenLifetime";
        if (value == 26) return "com.amazon.identity.auth.device.authorization.sdkVersion";
        if (value == 27) return "com.amazon.identity.auth.device.authorization.ssoVersion";
        throw null;
    }

    /**
     * Second spelling for the 60 codes of authErrorConstantName, e.g. 12 gives
     * "InvalidSecondFactor" here and "NEEDS_2F" there; unlike that method, a code outside 1..60
     * throws.
     */
    public static String authErrorDisplayName(int value) {
        if (value == 1) return "ClientLoginDisabled";
        if (value == 2) return "SocketTimeout";
        if (value == 3) return "Ok";
        if (value == 4) return "UNKNOWN_ERR";
        if (value == 5) return "NetworkError";
        if (value == 6) return "ServiceUnavailable";
        if (value == 7) return "InternalError";
        if (value == 8) return "IllegalArgument";
        if (value == 9) return "BadAuthentication";
        if (value == 10) return "BAD_REQUEST";
        if (value == 11) return "EmptyConsumerPackageOrSig";
        if (value == 12) return "InvalidSecondFactor";
        if (value == 13) return "PostSignInFlowRequired";
        if (value == 14) return "NeedsBrowser";
        if (value == 15) return "Unknown";
        if (value == 16) return "NotVerified";
        if (value == 17) return "TermsNotAgreed";
        if (value == 18) return "AccountDisabled";
        if (value == 19) return "CaptchaRequired";
        if (value == 20) return "AccountDeleted";
        if (value == 21) return "ServiceDisabled";
        if (value == 22) return "ChallengeRequired";
        if (value == 23) return "NeedPermission";
        if (value == 24) return "NeedRemoteConsent";
        if (value == 25) return "INVALID_SCOPE";
        if (value == 26) return "UserCancel";
        if (value == 27) return "PermissionDenied";
        if (value == 28) return "RESTRICTED_CLIENT";
        if (value == 29) return "INVALID_AUDIENCE";
        if (value == 30) return "UNREGISTERED_ON_API_CONSOLE";
        if (value == 31) return "ThirdPartyDeviceManagementRequired";
        if (value == 32) return "DeviceManagementInternalError";
        if (value == 33) return "DeviceManagementSyncDisabled";
        if (value == 34) return "DeviceManagementAdminBlocked";
        if (value == 35) return "DeviceManagementAdminPendingApproval";
        if (value == 36) return "DeviceManagementStaleSyncRequired";
        if (value == 37) return "DeviceManagementDeactivated";
        if (value == 38) return "DeviceManagementScreenlockRequired";
        if (value == 39) return "DeviceManagementRequired";
        if (value == 40) return "DeviceManagementRequiredOrSyncDisabled";
        if (value == 41) return "ALREADY_HAS_GMAIL";
        if (value == 42) return "WeakPassword";
        if (value == 43) return "BadRequest";
        if (value == 44) return "BadUsername";
        if (value == 45) return "DeletedGmail";
        if (value == 46) return "ExistingUsername";
        if (value == 47) return "LoginFail";
        if (value == 48) return "NotLoggedIn";
        if (value == 49) return "NoGmail";
        if (value == 50) return "RequestDenied";
        if (value == 51) return "ServerError";
        if (value == 52) return "UsernameUnavailable";
        if (value == 53) return "GPlusOther";
        if (value == 54) return "GPlusNickname";
        if (value == 55) return "GPlusInvalidChar";
        if (value == 56) return "GPlusInterstitial";
        if (value == 57) return "ProfileUpgradeError";
        if (value == 58) return "AuthSecurityError";
        if (value == 59) return "AuthBindingError";
        if (value == 60) return "AccountNotPresent";
        throw null;
    }

    /**
     * Allocates a Date only to read its epoch milliseconds, which is the wall-clock time at the
     * moment of construction.
     */
    public static long currentTimeMillis() {
        return new Date().getTime();
    }

    /**
     * new StringBuilder(prefix) throws NullPointerException for a null prefix, while the int is
     * appended in decimal, e.g. ("id", 42) gives "id42".
     */
    public static String concatStringAndInt(String prefix, int value) {
        return new StringBuilder(prefix).append(value).toString();
    }

    /**
     * A null a throws in the constructor, but a null b is appended as the text "null".
     */
    public static String concatStrings(String a, String b) {
        return new StringBuilder(a).append(b).toString();
    }

    /**
     * Appends into the caller's builder, so earlier contents stay in front and the additions
     * remain after return; two calls with "x" and "y" on an empty builder return "xy" and then
     * "xyxy".
     */
    public static String appendAndBuild(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    /**
     * Stores a newly constructed t_2 holding value under key, replacing any earlier mapping for
     * that key; the raw HashMap type means the compiler checks neither key nor value type.
     */
    public static void putTypedEntry(int value, HashMap map, s_2 key) {
        map.put(key, new t_2(value));
    }

    /**
     * Returns normally only for null; any non-null argument ends in ClassCastException, so code
     * after a successful call can rely on result having been null.
     */
    public static void assertNullOrThrow(q0_2 result) {
        if (result != null) {
            throw new ClassCastException();
        }
    }

    /**
     * Same rule as assertNullOrThrow for an argument of any type: null passes, anything else
     * throws ClassCastException.
     */
    public static void assertNull(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }

    /**
     * The second argument is a flag, not a reference: 0 triggers the exception and any other
     * value, negatives included, passes; the message embeds argName, e.g. "Argument 'token' cannot
     * be null".
     */
    public static void requireNonNullArg(String argName, int isNull) {
        if (isNull == 0) {
            throw new NullPointerException("Argument '" + argName + "' cannot be null");
        }
    }

    /**
     * Appends the first exception's localized message to the caller's builder, mutating it, then
     * logs the whole builder text with tag and message while passing cause separately; a null
     * localized message is appended as "null".
     */
    public static void logErrorWithCause(JsonException jsonException, StringBuilder sb, String tag, String message, JsonException cause) {
        sb.append(jsonException.getLocalizedMessage());
        Logger.error(tag, message, sb.toString(), cause);
    }

    /**
     * Always throws, so it never returns normally; the argument is not read.
     */
    public static void throwClassCast(Object obj) {
        throw new ClassCastException();
    }

    /**
     * Accepts only code 1; every other value throws.
     */
    public static String authFailureName(int value) {
        if (value != 1) throw null;
        return "FAILED_AUTHENTICATION";
    }

    /**
     * Only codes 1 and 2 are mapped; 0 or 3 throws.
     */
    public static String serviceTypeName(int value) {
        if (value == 1) return "AUTHORIZATION";
        if (value == 2) return "PANDA";
        throw null;
    }

    /**
     * Three codes in order 1..3; any other value throws rather than falling back to a default
     * environment.
     */
    public static String environmentName(int value) {
        if (value == 1) return "DEVO";
        if (value == 2) return "PRE_PROD";
        if (value == 3) return "PROD";
        throw null;
    }
}
