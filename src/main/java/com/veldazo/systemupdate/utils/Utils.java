/*
 * Helpers for the update code: an MD5 file digest and a check that deletes the file on mismatch,
 * reading a text file into a list of lines, and deciding whether a revision string is newer than
 * the running build in Build.DISPLAY. revisionCheckFota filters a list by calling revisionCheck on
 * each entry. Failures come back as null or false rather than as exceptions.
 */
package com.veldazo.systemupdate.utils;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

public class Utils {

	private static final boolean DEBUG = true;
	private static final String TAG = "SystemUpdateUtils";

	/**
	 * Read chunk size used while hashing a file.
	 */
	private static final int BUFFER_SIZE = 8192;

	/**
	 * Get MD5 CheckSum of an File object
	 * 
	 * @param f
	 */
	public static String getMD5CheckSum(File f) {
		// The result is 32 uppercase hex digits, or null when the file cannot be opened or read.
		InputStream is = null;

		try {

			is = new FileInputStream(f);

			byte[] buffer = new byte[BUFFER_SIZE];
			int read = 0;
			MessageDigest digest = MessageDigest.getInstance("MD5");
			while (true) {
				read = is.read(buffer);
				if (read > 0) {
					digest.update(buffer, 0, read);
				}
				// Reading stops only at end of stream; a read of 0 bytes just loops again.
				if (read == -1) {
					break;
				}
			}
			byte[] md5 = digest.digest();

			StringBuilder sb = new StringBuilder();
			for (byte b : md5) {
				// A Byte passed to %X is printed as its unsigned value, so -1 becomes "FF", and
				// the width 2 with zero padding keeps every byte at two digits.
				sb.append(String.format("%1$02X", b));
			}

			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}

		return null;
	}

	/**
	 * A null checksum returns true without hashing, and a null file returns false. The comparison
	 * is case-sensitive, so an expected checksum written in lowercase never matches the uppercase
	 * digest.
	 */
	public static boolean checkFile(File f, String checkSum) {
		if (f != null) {
			if (checkSum != null) {
				String calcMD5 = getMD5CheckSum(f);

				if (calcMD5 == null || !calcMD5.equals(checkSum)) {
					// remove invalid file;
					f.delete();
					return false;
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * read file, and make to ArrayList<String>.
	 * 
	 * @param f
	 *            : read target file.
	 * @return field & value list.
	 */
	public static ArrayList<String> doReadFile(File f) {
		// One element per line, without line terminators; null means the file could not be opened
		// or read, while an empty file gives an empty list.
		ArrayList<String> fieldList = new ArrayList<String>();

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(f));
			while (true) {
				String data = reader.readLine();
				if (data == null)
					break;

				fieldList.add(data);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return fieldList;
	}
	
	public static ArrayList<String> doReadFile(String fileName) {
		return doReadFile(new File(fileName));
	}
	
	/**
	 * Keeps the input order; a null list throws NullPointerException on iteration.
	 */
	public static ArrayList<String> revisionCheckFota(ArrayList<String> fotaList) {
		Log.d(TAG, "[ revisionCheckFota ]");
		ArrayList<String> reList = new ArrayList<String>();
		for(String target : fotaList) {
			if(revisionCheck(target)) {
				reList.add(target);
			}
		}
		
		return reList;
	}

	public static boolean revisionCheck(String targetRevision) {
		Log.d(TAG, "[ revisionCheck ]");
		boolean ret = false;
		
		String currentRevision = Build.DISPLAY;
		
		Log.d(TAG, "currentRevision : " + currentRevision + " , nextRevision : " + targetRevision);
		
		// A running build whose display string contains "test" in any case accepts every target.
		if(isTestVersion()) {
			ret = true;
		} else {
			if(currentRevision.contains("_R") &&  targetRevision.contains("_R")) { 
				// For example "A20230510_R2.3.1" splits into "A20230510" and "2.3.1"; the first
				// part later becomes the number 20230510 and the second becomes major 2, minor 3
				// and patch 1.
				String currentRevisionArr[] = currentRevision.split("_R");
				String targetRevisionArr[] = targetRevision.split("_R");
				
				int currentRevisionDATE = 0, nextRevisionDATE = 0;
				int currentRevisionMAJOR = 0, nextRevisionMAJOR = 0;
				int currentRevisionMINOR = 0, nextRevisionMINOR = 0;
				int currentRevisionPATCH = 0, nextRevisionPATCH = 0;
				
				// If either side has nothing after "_R", every number stays 0, the comparisons
				// below all tie and the method returns false.
				if(currentRevisionArr.length > 1 && targetRevisionArr.length > 1) {
					// Exactly one leading character is removed from a part longer than 8
					// characters; a remainder that is not a number makes the parse fail and the
					// method return false.
					if(currentRevisionArr[0].length() > 8) {
						currentRevisionArr[0] = currentRevisionArr[0].substring(1);
					}
					if(targetRevisionArr[0].length() > 8) {
						targetRevisionArr[0] = targetRevisionArr[0].substring(1);
					}
					
					try {
						currentRevisionDATE = Integer.parseInt(currentRevisionArr[0]);
						nextRevisionDATE = Integer.parseInt(targetRevisionArr[0]);
					} catch (NumberFormatException e) {
						Log.d(TAG, "NumberFormatException Date");
						return false;
					}
					
					// . 이 없다면 체크할 수 없음.
					if(!currentRevisionArr[1].contains(".") || !targetRevisionArr[1].contains(".")){
						return false;
					}
					
					String currentVersion[] = currentRevisionArr[1].split("\\.");
					String nextVersion[] = targetRevisionArr[1].split("\\.");
					
					// A version such as "2." splits into a single element, so both sides keep 0
					// for major, minor and patch.
					if(currentVersion.length > 1 && nextVersion.length > 1) {
						try {
							currentRevisionMAJOR = Integer.parseInt(currentVersion[0]);
							nextRevisionMAJOR = Integer.parseInt(nextVersion[0]);
							currentRevisionMINOR = Integer.parseInt(currentVersion[1]);
							nextRevisionMINOR = Integer.parseInt(nextVersion[1]);
							// A missing patch counts as 0, so "2.3" and "2.3.0" compare as equal.
							if(currentVersion.length > 2) {
								currentRevisionPATCH = Integer.parseInt(currentVersion[2]);
							}
							if(nextVersion.length > 2) {
								nextRevisionPATCH = Integer.parseInt(nextVersion[2]);
							}
						} catch (NumberFormatException e) {
							Log.d(TAG, "NumberFormatException Revision");
							return false;
						}
					}
				}
				
				// For the listed model values a higher target major is accepted even when its
				// minor is lower, and an equal major falls through to the minor; every other model
				// rejects any change of major.
				if(Build.MODEL.equalsIgnoreCase("EF500") || 
						Build.MODEL.equalsIgnoreCase("EF400") ||
						Build.MODEL.equalsIgnoreCase("SF550") ||
						Build.MODEL.equalsIgnoreCase("RT100") ||
						Build.MODEL.equalsIgnoreCase("ST100")) {
					if(currentRevisionMAJOR > nextRevisionMAJOR) {
						return false;
					} else if(currentRevisionMAJOR < nextRevisionMAJOR) {
						return true;
					}
				} else {
					if(currentRevisionMAJOR != nextRevisionMAJOR) {
						// MAJOR VERSION이 변경되면 Public에서는 해당 update file을 무시한다.
						Log.d(TAG, "currentRevisionMAJOR != nextRevisionMAJOR");
						return false;
					}
				}
				
				// Minor is compared first, then patch, then the leading number taken from before
				// "_R"; when all three are equal the result is false, so the running build is
				// never reported as newer than itself.
				if(currentRevisionMINOR < nextRevisionMINOR) {
					return true;
				} else if(currentRevisionMINOR > nextRevisionMINOR) {
					return false;
				} else {
					if(currentRevisionPATCH < nextRevisionPATCH) {
						return true;
					} else if(currentRevisionPATCH > nextRevisionPATCH) {
						return false;
					} else {
						// check date
						if(currentRevisionDATE < nextRevisionDATE) {
							return true;
						} else {
							return false; 
						}
					}
				}
			} else {
				Log.d(TAG, "Not Contains character _R");
				return false;
			}
		}
		return ret;
	}
	
	public static boolean isTestVersion() {
		if(Build.DISPLAY.toLowerCase().contains("test")) {
			return true;
		} else {
			return false;
		}
	}
	
}
