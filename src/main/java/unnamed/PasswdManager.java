package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PasswdManager {
	public String fileName;
	public MessageDigest digest;
	public Hashtable entries;
	public static final int FIELD_NAME = 1;
	public static final int FIELD_HASH = 2;
	public static final int FIELD_SLOT3 = 3;
	public static final int FIELD_SLOT4 = 4;
	public static final int FIELD_SLOT5 = 5;
	public static final int FIELD_LAST = 5;
	public static final String SALTED = "pbkdf2$";
	
	public PasswdManager(String fileName) throws IOException {
		this.fileName = fileName;
		try {
			digest = MessageDigest.getInstance("SHA");
		} catch(Exception e) {
			e.printStackTrace(LogWriter.shared);
		}
		entries = load();
	}

	public void clear() {
		fileName = null;
		digest = null;
		entries = null;
	}
		
	public String getHash(String name) {
		return getField(name, FIELD_HASH);
	}

	public String getField3(String name) {
		return getField(name, FIELD_SLOT3);
	}
	
	public String getField4(String name) {
		return getField(name, FIELD_SLOT4);
	}
	
	public String getField5(String name) {
		return getField(name, FIELD_SLOT5);
	}
	
	public Hashtable getHashes() {
		return getAllFields(FIELD_HASH);
	}
	
	public Hashtable getField3Map() {
		return getAllFields(FIELD_SLOT3);
	}
	
	public Hashtable getField4Map() {
		return getAllFields(FIELD_SLOT4);
	}
	
	public Hashtable getField5Map() {
		return getAllFields(FIELD_SLOT5);
	}
	
	/**
	 * Checks if the password is the one associated with name
	 * 
	 * @param name the name to check password for
	 * @param password the password candidate
	 *   
	 * @return true if verification succeeded, false otherwise
	 * 
	 * */
	public boolean verifyPassword(String name, String password) {
		String cm = null;
		String hash = getHash(name);
		boolean ret;

		if(password == null || hash == null)
			return false;

		if(password.length() == 0 && hash.length() == 0) {
			ret = true;
		} else if(hash.startsWith(SALTED)) {
			/* salted hash: the salt is the text between the two '$' */
			cm = hashPassword(password, Base64.getDecoder().decode(hash.split("\\$")[1]));
			ret = cm.equals(hash);
		} else {
			/* unsalted digest of an older file */
			cm = hashPassword(password);
			ret = cm.equals(hash);
		}

 		return ret;
	}
	
	public void addEntry(String name, String password, String s3, String s4, String s5) throws IOException {
		if(name == null || password == null || s3 == null || s4 == null || s5 == null)
			return;

		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		String hash = hashPassword(password, salt);
		String newLine = name + ":" + hash + ":" + s3 + ":" + s4 + ":" + s5;

		entries.put(name, newLine);
	}

	public void removeEntry(String user) throws IOException {
		if(user == null)
			return;

		entries.remove(user);
	}

	private String hashPassword(String password) {
		StringBuffer hash = new StringBuffer();
		
		digest.update(password.getBytes());
		byte[] digest_array = digest.digest();
		
		int i;
		for(i=0; i<digest_array.length-1; i++)
			hash.append(digest_array[i] + ".");
			
		
		hash.append("" + digest_array[i]);
		
		return hash.toString();
	}

	/**
	 * Salted hash of the password as stored in the file:
	 * SALTED, the salt, '$', the PBKDF2 key; both in Base64.
	 */
	private String hashPassword(String password, byte[] salt) {
		try {
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 100000, 256);
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
			return SALTED + Base64.getEncoder().encodeToString(salt) + "$" + Base64.getEncoder().encodeToString(key);
		} catch(GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public Hashtable getAllFields(int field) {
		Hashtable allFields = null;
		
		allFields = new Hashtable();

		Enumeration en = entries.keys();
		String key, line, content;
		
		while(en.hasMoreElements()) {
			key = (String)en.nextElement();
			line = (String)(entries.get(key));
			
			if(line == null)
				continue;
			
			content = extractField(line, field);
			
			if(content == null) {
				LogWriter.current.log("PasswdManager: null data at position" + field, 2);
				content = new String("");
			}
			
			allFields.put(key, content);
		}
		
		return allFields;
	}
	
	public void save() throws IOException {
		Date timestamp = new Date();
		FileWriter fileWriter;
		Enumeration items = entries.elements();
		String item;
		BufferedWriter bw;
		File dataFile;
		
		String header1 = "# Configuration File for Tango Interactive Collaboration Server";
		String header2 = "# Created:" + timestamp;
		String header3 = "# This is a generated file. Do not edit!";
		
		dataFile = new File(fileName);
		fileWriter = new FileWriter(dataFile);

		bw = new BufferedWriter(fileWriter);
        
        bw.write(header1, 0, header1.length()); bw.newLine();
        bw.write(header2, 0, header2.length()); bw.newLine();
        bw.write(header3, 0, header3.length()); bw.newLine();
        
        while(items.hasMoreElements()) {
            item = (String)items.nextElement();
            bw.write(item, 0, item.length());
            bw.newLine();
            bw.flush();
        }
		bw.close();
	}

	public void saveTo(String altFileName) throws IOException {
		Date timestamp = new Date();
		FileWriter fileWriter;
		Enumeration items = entries.elements();
		String item;
		BufferedWriter bw;
		File dataFile;
		
		String header1 = "# Configuration File for Tango Interactive Collaboration Server";
		String header2 = "# Created:" + timestamp;
		String header3 = "# This is a generated file. Do not edit!";
		
		dataFile = new File(altFileName);
		fileWriter = new FileWriter(dataFile);

		bw = new BufferedWriter(fileWriter);
        
        bw.write(header1, 0, header1.length()); bw.newLine();
        bw.write(header2, 0, header2.length()); bw.newLine();
        bw.write(header3, 0, header3.length()); bw.newLine();
        
        while(items.hasMoreElements()) {
            item = (String)items.nextElement();
            bw.write(item, 0, item.length());
            bw.newLine();
            bw.flush();
        }
		bw.close();
	}

	private Hashtable load() throws IOException {
		Hashtable loaded = null;
		InputStreamReader reader = null;
		File dataFile;
		BufferedReader br;
		String line, user;
		
		loaded = new Hashtable();

		try {
			dataFile = new File(fileName);
			reader = new FileReader(dataFile);
		} catch(Exception e) {
			/* a missing file yields an empty table */
			return loaded;
		}
		
		br = new BufferedReader(reader);
		
		do {
			line = user = null;
			
			try {
				line = br.readLine ();
			} catch(Exception e) {
				LogWriter.current.log("PasswdManager: "+e, 2);
				line = null;
				System.exit(1);
			}
			
			if(line == null || line.startsWith("#") == true || line.startsWith(" ") == true || line.startsWith("\n") == true)
				continue;
			
			user = extractField(line, FIELD_NAME);
			
			if(user == null)
				continue;
			
			if(line == null) {
				LogWriter.current.log("PasswdManager: line empty", 2);
				line = new String("");
			}
		
			loaded.put(user, line);
		} while(line != null);

		reader.close();
		
		return loaded;
	}
	
	private String getField(String name, int position) {
		String raw;
		String field = null;
		raw = (String)(entries.get(name));

		if(raw != null) 
			field = extractField(raw, position);
		
		return field;
	}
	
	private String extractField(String raw, int position) {
		String field = null;
		
		/* a valid line has at least four separators */
		if(findSeparator(raw, 4) == -1) {
			return null;
		}

		switch(position) {
			case FIELD_NAME: {
				int sep1 = 0;
				int sep2 = findSeparator(raw, position);
				if(sep2 != -1)
					field = raw.substring(sep1, sep2);
			} break;
			case FIELD_LAST : {
				int sep1 = findSeparator(raw, position - 1);
				int sep2 = raw.length();
				if(sep1 != -1)
					field = raw.substring(sep1 + 1, sep2);
			} break;
			default: {
				int sep1 = findSeparator(raw, position - 1);
				int sep2 = findSeparator(raw, position);
				if(sep1 != -1 && sep2 != -1)
					field = raw.substring(sep1 + 1, sep2);
			} break;
		}
		return field;
	}
	
	private int findSeparator(String s, int occurence) {
		int i = 0;
		int last = 0;
		
		while(occurence > 0 && i != -1) {
			i = s.indexOf(":", last + 1);
			last = i;
			occurence--;
		}
		
		return i;
	}
}
