/*
 * Reads a key from the first line of a file named license in the working directory and passes it,
 * with the local host's IP address, to a LicenseValidator; the getters just relay that validator's
 * results. The create method must run before getInstance returns anything but null.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.GregorianCalendar;

public class LicenseManager
{
	public static LicenseManager instance=null;

	public LicenseValidator validator;

	public static void create() throws IOException
	{
		instance=new LicenseManager();
	}

	public static LicenseManager getInstance()
	{
		return instance;
	}

	private LicenseManager() throws IOException
	{
		String key;
		key=readLicenseKey();
		validator=new LicenseValidator(key,InetAddress.getLocalHost().getHostAddress());
	}

	public final GregorianCalendar getExpiryDate()
	{
		return validator.getExpiryDate();
	}

	public final int getAttempts()
	{
		return validator.getAttempts();
	}

	public final int getLicenseType()
	{
		return validator.getLicenseType();
	}

	public final boolean isLicensed()
	{
		return validator.isLicensed();
	}

	private String readLicenseKey() throws IOException
	{
		File file=new File("license");
		FileReader reader=new FileReader(file);
		BufferedReader buffer=new BufferedReader(reader);
		String key=null;
		try {
			// A missing file already fails when the FileReader is built, and that IOException
			// leaves the constructor. Only the first line is read, and an error while reading it
			// yields a null key instead.
			key=buffer.readLine();
		} catch (Exception e)
		{
			key=null;
		}
		return key;
	}
}
