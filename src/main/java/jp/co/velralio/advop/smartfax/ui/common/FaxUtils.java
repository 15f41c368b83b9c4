/*
 * Parses and checks manually typed fax destination strings and mail-style addresses.
 * getFaxAddressInfo passes the entered text through a chain of split helpers: each one takes a
 * leading piece into a shared map, refuses a key the map already holds, and returns the rest for
 * the next helper. The filled map then builds a FaxAddressInfo. getLinesFromFaxNumber starts from
 * every line type and drops each group whose regex check rejects the text. Separate helpers
 * validate mail-style addresses, strip F-code suffixes from LDAP numbers and test items for an
 * LDAP name.
 */
package jp.co.velralio.advop.smartfax.ui.common;

import android.text.TextUtils;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxSendConfirmDestinationSetting;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.FaxAddressInfo;

public class FaxUtils {
    private static final String TAG = "UI:CM:FU";

    /**
     * Digits plus '-', 'T', 't', '*' and '#'; the is*Number checks repeat this class as inline
     * literals, so a change here does not reach them.
     */
    public  static final String MATCH_FAXNUMBER			= "([0-9\\-Tt*#]+)";
    public  static final String MATCH_CLOUDFAXNUMBER	= "([0-9]+)";
    public  static final String MATCH_SUBADDRESS		= "([/][0-9\\*#]+)";
    public  static final String MATCH_UUI				= "([Uu][0-9\\*#-]+)";
    public  static final String MATCH_FCODE				= "([SsPpIiWw][0-9\\*# ]+)+";
    public  static final String MATCH_FCODE_SUB			= "([Ss][0-9\\*# ]+)";
    public  static final String MATCH_FCODE_SID			= "([Ii][0-9\\*# ]+)";
    public  static final String MATCH_FCODE_PWD			= "([Ww][0-9\\*# ]+)";
    public  static final String MATCH_FCODE_SEP			= "([Pp][0-9\\*# ]+)";
    /**
     * Characters allowed in IP-fax numbers; the pattern on the next line is the same set negated.
     */
    public  static final String MATCH_IPFAXNUMBER		= "([0-9A-Za-z;?:&=+$,\\-_.!~*#'()%/@\\[\\]]+)";
    public  static final String NOT_MATCH_IPFAXNUMBER	= "([^0-9A-Za-z;?:&=+$,\\-_.!~*#'()%/@\\[\\]]+)";
    /**
     * A bare local part; the next two patterns add a domain after '@', either plain or enclosed in
     * square brackets.
     */
    private static final String MATCH_CHARACTER_MAIL1 = "([a-zA-Z0-9!#\\$%&'\\*\\+\\-\\.\\/=\\?\\^_`\\{\\|\\}~]+)";
    private static final String MATCH_CHARACTER_MAIL_AT_MARK1 = "([a-zA-Z0-9!#\\$%&'\\*\\+\\-\\.\\/=\\?\\^_`\\{\\|\\}~]+)@([a-zA-Z0-9!#\\$%&'\\*\\+\\-\\.\\/=\\?\\^_`\\{\\|\\}~]+)";
    private static final String MATCH_CHARACTER_MAIL2 = "([a-zA-Z0-9!\"#\\$%&'\\(\\)\\*\\+\\,-\\.\\/:;<=>\\?@\\^_`\\{\\|\\}~]+)";
    private static final String MATCH_CHARACTER_MAIL_AT_MARK2 = "([a-zA-Z0-9!#\\$%&'\\*\\+\\-\\.\\/=\\?\\^_`\\{\\|\\}~]+)@\\[([a-zA-Z0-9!\"#\\$%&'\\(\\)\\*\\+\\,-\\.\\/:;<=>\\?@\\^_`\\{\\|\\}~]+)\\]";
    /**
     * Any match rejects a mail address: two dots in a row, a leading dot, a trailing dot, a dot
     * just before '@' or a dot just after '@'.
     */
    private static final String ILLEGAL_CHARACTERS_MAIL_LIST[] = { ".*\\.\\..*", "\\..*", ".*\\.", ".*\\.@.*", ".*@\\..*" } ;

    @SuppressWarnings("deprecation")
    public static FaxAddressInfo getFaxAddressInfo(String faxNumber,
                                                   FaxAddressManualDestinationSetting.Line line) {
        // Returns null for empty text or a null line; it also returns null when any helper throws,
        // because the catch below only logs.
        if( TextUtils.isEmpty( faxNumber ) || (line == null)) {
            return null;
        }

        FaxAddressInfo ret = null;
        Map<String, Object> param = Utils.createElementMap();
        try {
            String rem = splitFaxNumber( param, faxNumber, line );
            // splitFcode runs twice so that one S group and one P group can both be taken. For
            // example, "0312S12P34" gives faxNumber "0312", then subCode "12" with "P34" left
            // over, then sepCode "34". A remainder that starts with neither letter passes through
            // both calls unchanged.
            if( rem.length() > 0 )
                rem = splitFcode( param, rem, line );

            if( rem.length() > 0 )
                rem = splitFcode( param, rem, line );

            if( rem.length() > 0 ) {
                // The subaddress step returns a remainder, but it is not kept, so trailing text
                // after the last parsed piece does not fail the parse.
                splitSubAddress( param, rem, line );
            }

            // The map stores the line's value, not the enum constant.
            param.put( "line", line.getValue() );

            ret = new FaxAddressInfo(param);
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
        return ret;
    }

    /**
     * For IP lines the text is split at the first '^'. The part before it becomes faxNumber
     * without any character check, and the part after it, or "" when '^' is last, is returned. For
     * other lines the leading run of digits and "-Tt*#" becomes faxNumber: for example "03-1234S5"
     * gives "03-1234" and returns "S5". A run of length zero throws.
     */
    static String splitFaxNumber( Map<String, Object> param, String faxNumber,
                                  FaxAddressManualDestinationSetting.Line line ) {
        String remaining = "" ;

        if( IPFAX_LINES.contains( line ) ) {
            // IP-fax numbers carry the rest after a '^' separator
            int idx;
            if( (idx = faxNumber.indexOf( '^' )) != -1 ) {
                param.put( "faxNumber", faxNumber.substring(0, idx));
                if( (++idx) < faxNumber.length() )
                    remaining = faxNumber.substring(idx);
            } else {
                param.put( "faxNumber", faxNumber);
            }
        } else {
            int idx = getNumericLength( faxNumber, "-Tt*#" );
            if( idx == 0 )
                throw new NumberFormatException();
            param.put( "faxNumber", faxNumber.substring(0, idx));

            if( idx < faxNumber.length() )
                remaining = faxNumber.substring(idx);
        }
        return remaining;
    }

    @SuppressWarnings("deprecation")
    static String splitFcode( Map<String, Object> param, String fcode,
                              FaxAddressManualDestinationSetting.Line line ) {
        // G4 lines skip F-code parsing and return the text as is. The caller has already checked
        // that the text is non-empty, so charAt(0) is within range.
        if( line != FaxAddressManualDestinationSetting.Line.G4 ) {
            if( "Ss".indexOf( fcode.charAt(0) ) != -1 ) {
                fcode = splieFcodeSub( param, fcode.substring(1) );
            } else if( "Pp".indexOf( fcode.charAt(0) ) != -1 ) {
                fcode = splieFcodeSep( param, fcode.substring(1) );
            }
        }
        return fcode;
    }

    @SuppressWarnings("deprecation")
    static String splieFcodeSub( Map<String, Object> param, String fcode )
    {
        // The second splitFcode call would otherwise overwrite an earlier value; for example
        // "1S2S3" throws here on the second S.
        if( param.containsKey( "subCode" ) )
            throw new NumberFormatException( "duplicate fcode(sub)!!" );

        String remaining = "" ;
        int idx;
        // The code must hold 1 to 20 characters of digits, '*', '#' or space. A bare "S" with
        // nothing after it gives a length of 0 and throws.
        if( ((idx = getNumericLength( fcode, "*# " )) == 0) ||
                (idx > 20) ) {
            throw new NumberFormatException( "invalid fcode(sub)!!" );
        }
        param.put( "subCode", fcode.substring(0, idx) );

        if( idx < fcode.length() ) {
            remaining = fcode.substring(idx);
            // Only an 'I' directly after the sub code is read as the SID password. Any other
            // leftover text goes back to the caller for the next splitFcode call.
            if( "Ii".indexOf( remaining.charAt(0) ) != -1 ) {
                remaining = splitFcodeSid( param, remaining.substring(1) );
            }
        }
        return remaining;
    }

    @SuppressWarnings("deprecation")
    static String splitFcodeSid( Map<String, Object> param, String fcode ) {
        if( param.containsKey( "sidPassword" ) )
            throw new NumberFormatException( "duplicate fcode(sid)!!" );

        String remaining = "" ;
        int idx;
        // Same 1 to 20 character limit as the sub code.
        if( ((idx = getNumericLength( fcode, "*# " )) == 0) ||
                (idx > 20) )
        {
            throw new NumberFormatException( "invalid fcode(sid)!!" );
        }
        param.put( "sidPassword", fcode.substring(0, idx) );
        if( idx < fcode.length() )
            remaining = fcode.substring(idx);
        return remaining;
    }

    @SuppressWarnings("deprecation")
    static String splieFcodeSep( Map<String, Object> param, String fcode )
    {
        if( param.containsKey( "sepCode" ) )
            throw new NumberFormatException( "duplicate fcode(sep)!!" );

        String remaining = "" ;
        int idx;
        // Same 1 to 20 character limit as the sub code.
        if( ((idx = getNumericLength( fcode, "*# " )) == 0) ||
                (idx > 20) )
        {
            throw new NumberFormatException( "invalid fcode(sep)!!" );
        }
        param.put( "sepCode", fcode.substring(0, idx) );

        if( idx < fcode.length() ) {
            remaining = fcode.substring(idx);
            // Only a 'W' directly after the separation code is read as the password.
            if( "Ww".indexOf( remaining.charAt(0) ) != -1 ) {
                remaining = splitFcodePwd( param, remaining.substring(1) );
            }
        }
        return remaining;
    }

    @SuppressWarnings("deprecation")
    static String splitFcodePwd( Map<String, Object> param, String fcode )
    {
        if( param.containsKey( "pwdPassword" ) )
            throw new NumberFormatException( "duplicate fcode(pwd)!!" );

        String remaining = "" ;

        int idx;
        // Same 1 to 20 character limit as the other F-code parts.
        if( ((idx = getNumericLength( fcode, "*# " )) == 0) ||
                (idx > 20) )
        {
            throw new NumberFormatException( "invalid fcode(pwd)!!" );
        }
        param.put( "pwdPassword", fcode.substring(0, idx) );

        if( idx < fcode.length() )
            remaining = fcode.substring(idx);
        return remaining;
    }
    @SuppressWarnings("deprecation")
    static String splitSubAddress( Map<String, Object> param, String subaddr,
                                   FaxAddressManualDestinationSetting.Line line ) {
        // Only IG3, IG3_EXT and G4 lines parse a subaddress; for other lines the text comes back
        // unchanged.
        if( !ISDN_LINES.contains( line ) ) {
            return subaddr;
        }

        // Text that does not start with '/' becomes "" rather than being returned. For example,
        // "/12U34" gives subAddress "12" and uui "34".
        if( subaddr.charAt(0) == '/' ) {
            if( param.containsKey("subAddress") )
                throw new NumberFormatException("duplicate subaddress!!");

            subaddr = subaddr.substring(1);
            int idx;
            // The subaddress must hold 1 to 19 characters of digits, '*' or '#'.
            if( (idx = getNumericLength( subaddr, "*#" )) == 0 ||
                    (idx > 19) )
                throw new NumberFormatException("invalid subaddress!!");
            param.put("subAddress", subaddr.substring(0, idx));
            if( idx < subaddr.length() ) {
                subaddr = subaddr.substring(idx);
                if( "Uu".indexOf(subaddr.charAt(0)) != -1 )
                    subaddr = splitUui(param, subaddr.substring(1));
            } else
                subaddr = "";
        } else
            subaddr = "" ;
        return subaddr;
    }

    @SuppressWarnings("deprecation")
    static String splitUui( Map<String, Object> param, String uui )
    {
        if( param.containsKey("uui") )
            throw new NumberFormatException("duplicate uui!!");

        String remaining = "" ;

        int idx;
        // The UUI must hold 1 to 110 characters of digits, '*', '#' or '-'.
        if( ((idx = getNumericLength( uui, "*#-" )) == 0) ||
                (idx > 110) )
        {
            throw new NumberFormatException("invalid uui!!");
        }
        param.put( "uui", uui.substring(0, idx) );

        if( idx < uui.length() )
            remaining = uui.substring(idx);
        return remaining;
    }

    /**
     * Returns the index of the first character that is neither a digit nor in excludes, which is
     * the length of the leading run. For example, ("12*3S4", "*# ") gives 4; an empty string gives
     * 0. Character.isDigit also accepts non-ASCII Unicode digits.
     */
    static int getNumericLength( String string, String excludes ) {
        int length = string.length();
        int i = 0;
        char ch;
        for( i = 0; i < length; i++ ) {
            ch = string.charAt(i);
            if( !Character.isDigit(ch) &&
                    (excludes.indexOf(ch) == -1) )
                break;
        }
        return i;
    }

    /**
     * These lines stay in the result only when isFaxNumber accepts the text.
     */
    private static final Set<FaxAddressManualDestinationSetting.Line> FAX_LINES;
    static {
        FAX_LINES = EnumSet.of(FaxAddressManualDestinationSetting.Line.G3,
                FaxAddressManualDestinationSetting.Line.EXT,
                FaxAddressManualDestinationSetting.Line.G3_1,
                FaxAddressManualDestinationSetting.Line.G3_1_EXT,
                FaxAddressManualDestinationSetting.Line.G3_2,
                FaxAddressManualDestinationSetting.Line.G3_2_EXT,
                FaxAddressManualDestinationSetting.Line.G3_3,
                FaxAddressManualDestinationSetting.Line.G3_3_EXT,
                FaxAddressManualDestinationSetting.Line.G3_AUTO,
                FaxAddressManualDestinationSetting.Line.EXT_AUTO);
    }

    /**
     * These lines stay in the result only when isCloudFaxNumber accepts the text.
     */
    public static Set<FaxAddressManualDestinationSetting.Line> CLOUD_LINES = EnumSet.of(FaxAddressManualDestinationSetting.Line.CLOUD);

    /**
     * G4 is in this set, so it is removed both when the ISDN check fails and when the separate G4
     * check fails. splitSubAddress also uses this set.
     */
    private static final Set<FaxAddressManualDestinationSetting.Line> ISDN_LINES;
    static {
        ISDN_LINES = EnumSet.of(FaxAddressManualDestinationSetting.Line.IG3,
                FaxAddressManualDestinationSetting.Line.IG3_EXT,
                FaxAddressManualDestinationSetting.Line.G4);
    }

    /**
     * Lines whose numbers splitFaxNumber splits at '^' instead of at the first non-numeric
     * character.
     */
    private static final Set<FaxAddressManualDestinationSetting.Line> IPFAX_LINES;
    static {
        IPFAX_LINES = EnumSet.of(FaxAddressManualDestinationSetting.Line.H323,
                FaxAddressManualDestinationSetting.Line.SIP);
    }


    /**
     * Null or empty text yields an empty set. Otherwise the method removes only the groups below,
     * so any Line not in these sets always remains. For example, "0312S12" keeps the fax, IP and
     * ISDN lines except G4, and loses the cloud lines and G4.
     */
    public static Set<FaxAddressManualDestinationSetting.Line> getLinesFromFaxNumber(String faxNumber) {
        Set<FaxAddressManualDestinationSetting.Line> lines = null;
        if (faxNumber == null) {
            lines = EnumSet.noneOf(FaxAddressManualDestinationSetting.Line.class);
        } else if (TextUtils.isEmpty(faxNumber)) {
            lines = EnumSet.noneOf(FaxAddressManualDestinationSetting.Line.class);
        } else {
            lines = EnumSet.allOf(FaxAddressManualDestinationSetting.Line.class);
            if (!isFaxNumber(faxNumber)) {
                lines.removeAll(FAX_LINES);
            }
            if (!isCloudFaxNumber(faxNumber)) {
                lines.removeAll(CLOUD_LINES);
            }
            if (!isISDNFaxNumber(faxNumber)) {
                lines.removeAll(ISDN_LINES);
            }
            if (!isG4FaxNumber(faxNumber)) {
                lines.remove(FaxAddressManualDestinationSetting.Line.G4);
            }
            if (!isIPFaxNumber(faxNumber)) {
                lines.removeAll(IPFAX_LINES);
            }
        }
        return lines;
    }

    /**
     * Accepts a number alone or followed by exactly one of S, S then I, P, or P then W, in that
     * order. This is stricter than the free-order MATCH_FCODE.
     */
    static boolean isFaxNumber(String faxNumber) {
        boolean result = false;
        if (faxNumber == null) {
            result = false;
        } else {
            if (faxNumber.matches( "([0-9\\-Tt*#]+)" )) {
                result = true;
            } else if (faxNumber.matches( "([0-9\\-Tt*#]+)([Ss][0-9\\*# ]+)" )) {
                result = true;
            } else if (faxNumber.matches( "([0-9\\-Tt*#]+)([Ss][0-9\\*# ]+)([Ii][0-9\\*# ]+)" )) {
                result = true;
            } else if (faxNumber.matches( "([0-9\\-Tt*#]+)([Pp][0-9\\*# ]+)" )) {
                result = true;
            } else if (faxNumber.matches( "([0-9\\-Tt*#]+)([Pp][0-9\\*# ]+)([Ww][0-9\\*# ]+)" )) {
                result = true;
            }
        }
        return result;
    }

    static boolean isCloudFaxNumber(String faxNumber) {
        boolean result = false;
        // Accepts digits only, up to MAX_CLOUD_FAX_NUMBER characters. The text must be non-null,
        // because matches is called on it directly.
        if (faxNumber.matches( MATCH_CLOUDFAXNUMBER )
                && faxNumber.length() <= MAX_CLOUD_FAX_NUMBER) {
            result = true;
        }
        return result;
    }

    public static final int MAX_CLOUD_FAX_NUMBER = 30;

    static boolean isISDNFaxNumber(String faxNumber) {
        boolean result = false;
        // Accepts a number, then optional F-code groups in any order, then an optional '/'
        // subaddress, then an optional 'U' user-to-user part, in that order.
        if (faxNumber.matches( "([0-9\\-Tt*#]+)" )) {
            result = true;
        } else if (faxNumber.matches( "([0-9\\-Tt*#]+)([/][0-9\\*#]+)" )) {
            result = true;
        } else if (faxNumber.matches( "([0-9\\-Tt*#]+)([Uu][0-9\\*#-]+)" )) {
            result = true;
        } else if (faxNumber.matches( "([0-9\\-Tt*#]+)([/][0-9\\*#]+)([Uu][0-9\\*#-]+)" )) {
            result = true;
        } else if (faxNumber.matches( "([0-9\\-Tt*#]+)([SsPpIiWw][0-9\\*# ]+)+" )) {
            result = true;
        } else if (faxNumber.matches( "([0-9\\-Tt*#]+)([SsPpIiWw][0-9\\*# ]+)+([/][0-9\\*#]+)" )) {
            result = true;
        } else if (faxNumber.matches( "([0-9\\-Tt*#]+)([SsPpIiWw][0-9\\*# ]+)+([Uu][0-9\\*#-]+)" )) {
            result = true;
        } else if (faxNumber.matches( "([0-9\\-Tt*#]+)([SsPpIiWw][0-9\\*# ]+)+([/][0-9\\*#]+)([Uu][0-9\\*#-]+)" )) {
            result = true;
        }
        return result;
    }

    static boolean isG4FaxNumber(String faxNumber) {
        boolean result = false;

        // Same grammar as the ISDN check but with no F-code groups, which matches splitFcode
        // skipping G4 lines.
        if (faxNumber.matches( "([0-9\\-Tt*#]+)" )) {
            result = true;
        } else if (faxNumber.matches( "([0-9\\-Tt*#]+)([/][0-9\\*#]+)" )) {
            result = true;
        } else if (faxNumber.matches( "([0-9\\-Tt*#]+)([Uu][0-9\\*#-]+)" )) {
            result = true;
        } else if (faxNumber.matches( "([0-9\\-Tt*#]+)([/][0-9\\*#]+)([Uu][0-9\\*#-]+)" )) {
            result = true;
        }
        return result;
    }

    static boolean isIPFaxNumber(String faxNumber) {
        boolean result = false;
        // '^' is not in the allowed character class, so at most one caret can appear, and only
        // before the F-code groups.
        if (faxNumber.matches("([0-9A-Za-z;?:&=+$,\\-_.!~*#'()%/@\\[\\]]+)")) {
            result = true;
        } else if (faxNumber.matches("([0-9A-Za-z;?:&=+$,\\-_.!~*#'()%/@\\[\\]]+)[\\^]([SsPpIiWw][0-9\\*# ]+)+")) {
            result = true;
        }
        return result;
    }

    public static boolean checkIFaxAddress(String address) {
        boolean result = false;
        // Null or empty input returns false. Otherwise the address must fit one of three shapes: a
        // bare local part, local@domain, or local@[bracketed literal]. It is then rejected if any
        // illegal-dot pattern matches; for example "a.@b" fails on the dot before '@'.
        if (address != null && !TextUtils.isEmpty(address)) {
            if (address.matches(MATCH_CHARACTER_MAIL1)
                    || address.matches(MATCH_CHARACTER_MAIL_AT_MARK1)
                    || address.matches(MATCH_CHARACTER_MAIL_AT_MARK2)) {
                result = true;
                for (String resultCode : ILLEGAL_CHARACTERS_MAIL_LIST) {
                    if (address.matches(resultCode)) {
                        result = false;
                        break;
                    }
                }
            } else {
                result = false;
            }
        }
        return result;
    }

     /**
      * Null throws. A plain number, or text matching none of these patterns, is returned
      * unchanged. A number followed by S, S then I, P, or P then W is cut before its F-code; for
      * example "0312S12I34" gives "0312".
      */
     public static String splitLdapEntry(String faxNumber) {
        if (faxNumber == null) {
            throw new IllegalArgumentException("faxNumber is null");
        }

        // A plain number needs no trimming, so this branch is left empty on purpose.
        if (faxNumber.matches(FaxUtils.MATCH_FAXNUMBER)) {
        } else if (
            faxNumber.matches("(" + FaxUtils.MATCH_FAXNUMBER + ")"
                + "(" + FaxUtils.MATCH_FCODE_SUB + ")") ||
            faxNumber.matches("(" + FaxUtils.MATCH_FAXNUMBER + ")"
                + "(" + FaxUtils.MATCH_FCODE_SUB + ")"
                + "(" + FaxUtils.MATCH_FCODE_SID + ")") ||
            faxNumber.matches("(" + FaxUtils.MATCH_FAXNUMBER + ")"
                + "(" + FaxUtils.MATCH_FCODE_SEP + ")") ||
            faxNumber.matches("(" + FaxUtils.MATCH_FAXNUMBER + ")"
                + "(" + FaxUtils.MATCH_FCODE_SEP + ")"
                + "(" + FaxUtils.MATCH_FCODE_PWD + ")"))
        {
            // 's' and 'p' cannot occur in the number part, so the first one found marks where the
            // F-code starts. Lower-casing with Locale.ENGLISH keeps the search independent of the
            // device locale.
            int i_Sub = faxNumber.toLowerCase(Locale.ENGLISH).indexOf('s');
            int i_Sep = faxNumber.toLowerCase(Locale.ENGLISH).indexOf('p');
            if (i_Sub >= 0) {
                faxNumber = faxNumber.substring(0, i_Sub);
            } else if (i_Sep >= 0) {
                faxNumber = faxNumber.substring(0, i_Sep);
            } else {
                // Each pattern that leads here contains an S or P group, so this branch is never
                // reached.
                throw new IllegalArgumentException(
                        "splitLdapEntry:unreacheable");
            }
        }
        return faxNumber;
    }

    /**
     * True only for the two destination types that carry a non-null LDAP name. A null item or any
     * other type returns false.
     */
    public static boolean isLdapDest(DestinationSettingItem destItem) {
        if (destItem instanceof FaxSendConfirmDestinationSetting) {
            FaxSendConfirmDestinationSetting scitem = (FaxSendConfirmDestinationSetting) destItem;
            if (scitem.getLdapName() != null) {
                return true;
            }
        } else if (destItem instanceof FaxAddressManualDestinationSetting) {
            FaxAddressManualDestinationSetting mitem = (FaxAddressManualDestinationSetting) destItem;
            if (mitem.getLdapName() != null) {
                return true;
            }
        }
        return false;
    }
}
