/*
 * Static date and number formatters shared by reference, so callers reuse fixed patterns rather
 * than building their own.
 */
package lk.ezsoft.simsdirectorapp.Utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class EzFormats {

    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat month_year_only = new SimpleDateFormat("yyyy-MM");
    public static SimpleDateFormat month_year_only_tms = new SimpleDateFormat("MM/yyyy");
    public static SimpleDateFormat year_only = new SimpleDateFormat("yyyy");
    public static SimpleDateFormat month_only = new SimpleDateFormat("MM");
    public static SimpleDateFormat day_only = new SimpleDateFormat("dd");
    public static SimpleDateFormat sdf_without_serparators = new SimpleDateFormat("yyyyMMdd");
    public static SimpleDateFormat date_time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    public static SimpleDateFormat date_normal = new SimpleDateFormat("yyyy/MM/dd");
    public static SimpleDateFormat date_tms = new SimpleDateFormat("dd/MM/yyyy");
    public static SimpleDateFormat time_normal = new SimpleDateFormat("HH:mm");

    public static DecimalFormat DF_TWO_DECIMAL = new DecimalFormat( "0.00" );
    /**
     * "#.00" drops the leading zero below one: 0.5 gives ".50", where DF_TWO_DECIMAL gives "0.50".
     */
    public static DecimalFormat DF_TWO_DECIMAL_COMMA = new DecimalFormat( "#.00" );

    /**
     * Grouping on the static comma format starts only once an EzFormats is constructed: before
     * that, 1234567.5 gives "1234567.50", and after it gives "1,234,567.50" with the locale's
     * separator.
     */
    public EzFormats() {
        DF_TWO_DECIMAL_COMMA.setGroupingUsed(true);
        DF_TWO_DECIMAL_COMMA.setGroupingSize(3);

    }
}
