package unnamed;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Finds the license type by comparing the key with generated digests; after construction, the
 * type, attempts and expiry date are fixed.
 */
public class LicenseValidator
{
	public String licenseKey;
	public String hostAddress;
	/**
	 * Stays -1 unless a counted or dated key matched.
	 */
	public int attempts=-1;
	public GregorianCalendar expiryDate=null;
	public int licenseType=TYPE_NONE;
	public MessageDigest digest;

	public static final int TYPE_FIXED=1;
	public static final int TYPE_COUNTED=2;
	public static final int TYPE_NONE=3;
	public static final int TYPE_DATED=4;

	public static final int MAX_ATTEMPTS=100;
	public static final int MAX_MONTHS=12+1;

	public LicenseValidator(String key, String host)
	{
		// Surrounding whitespace in the key is ignored.
		licenseKey=key.trim();
		hostAddress=host;

		try {
			// If SHA is not available, digest is null and computeDigest cannot run.
			digest=MessageDigest.getInstance("SHA");
		} catch (Exception e)
		{
			e.printStackTrace();
			digest=null;
		}

		// check the license key
		applyLicenseCheck();
	}

	public final GregorianCalendar getExpiryDate()
	{
		return expiryDate;
	}

	public final int getAttempts()
	{
		return attempts;
	}

	public final int getLicenseType()
	{
		return licenseType;
	}

	public final boolean isLicensed()
	{
		// Any matched type, including dated, counts as licensed; the expiry date is not compared
		// with today here.
		if (licenseType==TYPE_NONE) return false;
		return true;
	}

	private void applyLicenseCheck()
	{
		// check if the key is fixed
		if (checkFixedKey()) return;
		// check if the key is host based
		if (checkHostKey()) return;
		// check if the key is date based
		if (checkDateKey()) return;
		// if we reached this statement all checks failed, and we have no valid license
		licenseType=TYPE_NONE;
	}


	/**
	 * Generates the fixed key and checks for equality.
	 *
	 * @return true if the keys match, false otherwise.
	 */
	private boolean checkFixedKey()
	{
		boolean result=false;
		String generated_key;
		String token;

		// generate a key from a fixed token
		token="sldk";
		token+="4874";
		token+="jsxa";
		token+="pqwd";
		token+="v984";
		token+="iedn";
		token+="io39";
		token+="8wdk";
		token+="fd89";
		token+="734k";
		token+="ub98";
		token+="34zi";
		token+="ha983";
		generated_key=computeDigest(token);

		if (licenseKey.equals(generated_key)) {
			licenseType=TYPE_FIXED;
			result=true;
		}

		return result;
	}

	/**
	 * Checks a counted key, first one bound to the host address, then one
	 * without it.
	 *
	 * @return true if a key matches, false otherwise.
	 */
	private boolean checkHostKey()
	{
		int counter;
		boolean result=false;
		String generated_key;
		String token;

		// Counter runs from 1 to MAX_ATTEMPTS, so at most 100 digests are computed per loop.
		counter=0;
		do
		{
			counter++;

			token="";
			token+="qpmc";
			token+="ls39";
			token+="23ka";
			token+=counter;
			token+="qwle";
			token+="k98c";
			token+="nmx";
			token+=hostAddress;
			token+="eiow";
			token+="knv2";

			generated_key=computeDigest(token);

		} while (!licenseKey.equals(generated_key)&&(counter<MAX_ATTEMPTS));

		if (licenseKey.equals(generated_key)) {
			licenseType=TYPE_COUNTED;
			attempts=counter;
			result=true;
		}

		if (!result) {
		// generate a key from a fixed token and the counter
		counter=0;
		do
		{
			counter++;

			token="";
			token+="34oi";
			token+="euql";
			token+="sjsv";
			token+="b";
			token+=counter;
			token+="ewie";
			token+="natr";
			token+="qe98";
			token+="4lla";
			token+="d263";
			token+="mbxz";
			token+="cs";

			generated_key=computeDigest(token);

		} while (!licenseKey.equals(generated_key)&&(counter<MAX_ATTEMPTS));

		// no match within MAX_ATTEMPTS means the key does not match
		if (licenseKey.equals(generated_key)) {
			licenseType=TYPE_COUNTED;
			attempts=counter;
			result=true;
		}
		}

		return result;
	}

	private boolean checkDateKey()
	{
		int low_counter;
		int month_index;
		int temp_month;
		int temp_year;
		int counter;
		boolean result=false;
		String generated_key;
		String token;

		// check for dated license, searching back from the current month
		GregorianCalendar cal=new GregorianCalendar();
		// Calendar.MONTH is zero based: 0 is January and 11 is December.
		temp_month=cal.get(Calendar.MONTH);
		temp_year=cal.get(Calendar.YEAR);

		// month and year the key was generated for
		int month_counter;
		int year_counter;

		// for each counter try every duration (low_counter months)
		// and every start month within that duration
		counter=0;
		month_counter=0;
		year_counter=temp_year;
		low_counter=0;
		do
		{
			counter++;
			low_counter=0;
			do
			{
				low_counter++;
				// For a duration of low_counter months, the start month runs from
				// temp_month-low_counter+1 up to temp_month. For example, with temp_month 1
				// (February) and low_counter 3, the indexes are -1, 0 and 1.
				month_index=temp_month-low_counter;
				do
				{
					month_index++;

					// A negative index wraps into the previous year. For example, -1 becomes month
					// 11 of temp_year-1.
					if (month_index<0) {
						do {
						year_counter=temp_year-1;
						month_counter=12+month_index;
						} while(month_counter<0);
					} else {
						year_counter=temp_year;
						month_counter=month_index;
					}

					token="";
					token+="wkcm";
					token+="asjl";
					token+="qmgf";
					token+="nwov";
					token+=counter;
					token+="rw5i";
					token+="3mq5";
					token+="l8ns";
					token+=month_counter;
					token+="rr3j";
					token+="7eia";
					token+=year_counter;
					token+="r1mv";
					token+="emvk";
					token+=low_counter;
					token+="kw9z";
					token+=hostAddress;
					token+="m37s";
					generated_key=computeDigest(token);

				} while (!licenseKey.equals(generated_key)&&(month_index!=temp_month));

			} while (!licenseKey.equals(generated_key)&&(low_counter!=MAX_MONTHS));

		} while (!licenseKey.equals(generated_key)&&(counter<MAX_ATTEMPTS));

		if (licenseKey.equals(generated_key)) {
			licenseType=TYPE_DATED;

			// the expiry month is the start month plus the duration,
			// rolled over into the following years
			int change_counter;
			// Example: start month 10 with a duration of 3 gives 13, which becomes month 1 of the
			// following year. The expiry is the first day of that month.
			change_counter=month_counter+low_counter;
			int year_inc=year_counter;
			while (change_counter>11) {
				change_counter-=12;
				year_inc++;
			}
			expiryDate=new GregorianCalendar(year_inc,change_counter,1);
			attempts=counter;
			result=true;
		}

		if (!result) {
		counter=0;
		month_counter=0;
		year_counter=temp_year;
		low_counter=0;
		do
		{
			counter++;
			low_counter=0;
			do
			{
				low_counter++;
				month_index=temp_month-low_counter;
				do
				{
					month_index++;

					if (month_index<0) {
						do {
						year_counter=temp_year-1;
						month_counter=12+month_index;
						} while(month_counter<0);
					} else {
						year_counter=temp_year;
						month_counter=month_index;
					}

					token="";
					token+="kq4b";
					token+="45ge";
					token+="05hw";
					token+="foq8";
					token+=counter;
					token+="25ms";
					token+="bwm0";
					token+="2473";
					token+=month_counter;
					token+="kwpl";
					token+="43fb";
					token+=year_counter;
					token+="yvap";
					token+="js2o";
					token+=low_counter;
					token+="4bxr";
					token+="poaf";
					generated_key=computeDigest(token);

				} while (!licenseKey.equals(generated_key)&&(month_index!=temp_month));

			} while (!licenseKey.equals(generated_key)&&(low_counter!=MAX_MONTHS));

		} while (!licenseKey.equals(generated_key)&&(counter<MAX_ATTEMPTS));
		}

		if (licenseKey.equals(generated_key)) {
			licenseType=TYPE_DATED;

			// the expiry month is the start month plus the duration,
			// rolled over into the following years
			int change_counter;
			change_counter=month_counter+low_counter;
			int year_inc=year_counter;
			while (change_counter>11) {
				change_counter-=12;
				year_inc++;
			}
			expiryDate=new GregorianCalendar(year_inc,change_counter,1);
			attempts=counter;
			return true;
		}

		return result;
	}

	private String computeDigest(String token)
	{
		// Output is the signed byte values of the digest joined by dots, such as "-12.34.5".
		StringBuffer buffer=new StringBuffer();
		int counter=0;

		// digest() also resets the digest, so successive calls do not mix tokens.
		digest.update(token.getBytes());
		byte digest_result[]=digest.digest();
		for (counter=0; counter<digest_result.length-1; counter++) {
			buffer.append(String.valueOf(digest_result[counter])+".");
		}
		buffer.append(String.valueOf(digest_result[counter]));
		return buffer.toString();
	}
}
