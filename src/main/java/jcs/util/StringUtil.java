package jcs.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * StringUtil contains generic character and string manipulation utilities.
 */
public class StringUtil {

   /**
    * Not instantiable.
    */
   private StringUtil() {}

   /**
    * deEntityize() translates XML into human-readable character string.
    * @return String
    * @param	noEntity the string containing entities
    * @exception Exception
    * @see String#String()
    */
   public static String deEntityize(String noEntity) throws Exception {

      if (noEntity == null) 
		   return null;

      StringBuffer         out = new StringBuffer(1000);
      char			    []  buf = noEntity.toCharArray();
	   int			           pos = 0;
	   int			           end   = buf.length;
	   int			           srcPos = 0;
      
      while (srcPos < end) {


	      // When no '&' is left, the rest is copied and srcPos is pushed past end to stop the
	      // loop.
	      if ((pos = noEntity.indexOf("&", srcPos)) == -1) {
         		out.append(noEntity.substring(srcPos));
			srcPos = end + 1;
			continue;
         }
		
		out.append(noEntity.substring(srcPos, pos));

		// sqlSubstring is 1-based, so position pos+1 is the '&' itself. For "a&lt;b", pos is 1 and
		// entity6 is "&lt;b". entity4 "&lt;" matches, and scanning resumes at index 5, on 'b'.
		String entity6 = sqlSubstring(noEntity, pos+1, 6);

		String entity5 = sqlSubstring(entity6, 1, 5);

		String entity4 = sqlSubstring(entity5, 1, 4);
		
		// Matching ignores case, so "&AMP;" decodes too. Decoding is a single pass: "&amp;lt;"
		// becomes "&lt;", not "<".
		if (entity6.compareToIgnoreCase("&apos;") == 0) {
         	out.append("'");
			srcPos = pos+6;
			continue;
		}
		if (entity6.compareToIgnoreCase("&quot;") == 0) {
           	out.append("\"");
			srcPos = pos + 6;
			continue;
		}
		if (entity5.compareToIgnoreCase("&amp;") == 0) {
            out.append("&");
			srcPos = pos + 5;
			continue;
		}
		if (entity4.compareToIgnoreCase("&gt;") == 0) {
            out.append(">");
			srcPos = pos + 4;
			continue;
		}
		if (entity4.compareToIgnoreCase("&lt;") == 0) {
            out.append("<");
			srcPos = pos + 4;
			continue;
		}
		// An '&' that starts no known entity is copied literally.
		out.append("&");
		srcPos = pos + 1;
      }
      
      return out.toString();
   }


   /**
    * Procedure for extracting command line switches and their values.
    * A tag must be a whole argument; its value is taken from the following argument.
    *
    * @param argList - the command line arguments as a String array.
    *
    * @param argTags - the short-form switches or tags or what's visible of the argument.
    *
    * @param argVals - the variables associated with each of the tags.
    */
   public static void doCommandArgs(String [] argList, String [] argTags, String [] argVals) throws Exception {

       
       boolean tagged = false;
       
       if (argTags.length != argVals.length) {
          throw new Exception("\nInternal error:  argTags and argVals must be same length\n");
       }
       for (int i = 0; i < argList.length; i++) {
          tagged = false;
          for (int k = 0; k < argTags.length; k++) {
             // A tag must equal the whole argument. Its value is the next argument, which is
             // consumed without being checked against the tags.
             if (argList[i].equals(argTags[k])) {
                if (argList[i].length() > argTags[k].length()) {
                    argVals[k] = argList[i].substring(argTags[k].length(), argList[i].length());
                } else 
                if (argList.length > i+1) {
                    argVals[k] = argList[++i];
                }
                tagged = true;
                break;
             }
          }
          // Any argument that is neither a tag nor a consumed value is rejected.
          if (!tagged)
             throw new Exception("Unrecognized arg tag (" + argList[i] + ")");          
       }
   }


   /**
    * Replaces the XML special characters with their entities.
    * @param	s the string to be entityized
    * @return String
    * @see String#indexOf(String)
    */
   public static String entityize(String s) {

      if (s == null) 
		return null;

      // special0 and special1 are matched by index, so their order must stay aligned. For example,
      // "a<b" becomes "a&lt;b".
      final String         special0 = "<>&\"'";
      final String []      special1 = {"&lt;", "&gt;", "&amp;", "&quot;", "&apos;"};
      StringBuffer         out      = new StringBuffer(1000);
	  int			       j;
	  
	  for (int i = 0; i < s.length(); i++) {
			if ((j = special0.indexOf(s.substring(i,i+1))) == -1)
				out.append(s.substring(i,i+1));
			else
				out.append(special1[j]);
      }
      return out.toString();
   }

   /**
    * @param	s is the string to be repeated
    * @param	num length of the generated string
    * @return String
    * @see String#String()
    * @see StringBuffer#StringBuffer(String)
    * @see String#length()
    */
   public static String genString(String s, int num) {
      return genString(num, s);
   }

   /**
    * @param	s is the string to be repeated
    * @param	num length of the generated string
    * @return String
    * @see String#String()
    * @see StringBuffer#StringBuffer(String)
    * @see String#length()
    */
   public static String genString(int num, String s) {

      if (s == null) 
   		return null;
   		
      // num is the target length: s is repeated and the last copy is cut short. genString(5, "ab")
      // builds "abab", then appends "a" to give "ababa". An empty s or num <= 0 gives "".
      int length = s.length();
      	
      if (length == 0 || num <= 0)
      	return "";
		
      StringBuffer         out = new StringBuffer(1000);
      
      while (out.length() <= (num-length)) {
            out.append(s);
      }

      out.append(s.substring(0, num - out.length()));
      
      return out.toString();
   }

   /**
    * @return boolean
    * @param	s is Nothing
    * @see String#String()
    */
   public static boolean isNothing(String s) {
   
      // A whitespace-only string counts as nothing.
      if (s == null || s.trim().equals(""))
         return true;
      return false;
   }
   
   /**
    * @return String
    * @param	times
    * @param	multiplicand
    * @see String#String()
    * @see StringBuffer#StringBuffer(String)
    */
   public static String multiply(String multiplicand, int times) {   
      return multiply(times, multiplicand);
   }
   
   /**
    * @return String
    * @param	times
    * @param	multiplicand
    * @see String#String()
    * @see StringBuffer#StringBuffer(String)
    */
   public static String multiply(int times, String multiplicand) {
   
      if (multiplicand == null) 
		 return null;

      StringBuffer         out = new StringBuffer(1000);
      	
      // times <= 0 yields "".
      for (int i=0; i<times; i++)
            out.append(multiplicand);
      return out.toString();
   }

   /**
    * @return	String
    * @param	s is the string to be substringed
    * @param	start is the position of the first character to be included.
    * @param	num characters to be included.
    * @exception Exception
    * @see	String#substring(int, int)
    * @see #deEntityize(String)
    */
   public static String sqlSubstring(String s, int start, int num) throws Exception {

      // Positions are 1-based, like SQL substring, and the range is clipped to the string.
      // sqlSubstring("hello", 4, 10) gives "lo". sqlSubstring("hello", 0, 3) covers positions 0 to
      // 2 and gives "he". A negative num throws, and a start past the end gives "".
      int strLen = (s == null ? 0 : s.length());
      int end    = start + num;
      
      if (s == null) 
         return null;
         
      if (end < start) 
         throw new Exception("sqlSubstring: end less than start");
      
      if (start > strLen || end < 1)
         return "";
      
      int start2  = start > 1        ? start       : 1;
      int end2    = end    <= strLen+1? end : strLen+1;
      
      return s.substring(start2-1, end2-1);
   }


   /**
    * @param e Exception whose stack trace is to be printed.
    * @see	java.lang.Exception#printStackTrace
    */
   public static String stackTrace2String(Exception e) {

      StringWriter         outStr = new StringWriter();

      e.printStackTrace(new PrintWriter( outStr ));
      
      return outStr.toString();
   }

   /**
    * Reads an input stream into a String.
    */
   public static String stream2String(InputStream is) throws Exception { 
   
	  if (is == null)
		 return null;

      // Characters are read 1000 at a time through one decoder of the platform default charset, so
      // a character split between reads stays whole. The stream is not closed here.
      char []           b = new char[1000];
      StringBuffer      sb = new  StringBuffer(1000);    
      InputStreamReader reader = new InputStreamReader(is);
      
	  int	            charsRead = 0;
	  
	  while((charsRead = reader.read(b)) != -1)
	  	sb.append(b, 0, charsRead);
	  return sb.toString();
   }

   /**
    * @see	java.io.ByteArrayInputStream#ByteArrayInputStream(byte [])
    */
   public static InputStream string2Stream(String s) throws Exception { 
   
	  if (s == null) return null;
	  // The string is encoded with the platform default charset.
	  InputStream inStream = new ByteArrayInputStream(s.getBytes());
	  return inStream;
   }


   /**
    * validateArg checks command arguments for validity and returns a cleaned value
    * if it has been found acceptable.
    *
    * @param s  - the item to examine.
    * @param setOfStrings - the list of strings against which to test it.
    * @param errorHeader - a string used to identify the context of the "s"
    */
   public static String validateArg(String s, String setOfStrings, String errorHeader)
   throws IllegalArgumentException {
   
      String         sClean = (s != null ? s.trim().toLowerCase() : "");
      String         setOfStrings2 = (setOfStrings != null ? setOfStrings : "");
      String         errorHeader2 = (errorHeader != null ? errorHeader : "");
      
      // Acceptance is a substring test, so any fragment of setOfStrings passes. For example, "put"
      // is accepted against "putstring putstream". The trimmed, lowercased value is returned.
      if (sClean.equals("")
      ||  setOfStrings2.indexOf(sClean) == -1)
         throw new IllegalArgumentException(new StringBuffer(errorHeader2).append(sClean).toString());
      return sClean;
   }

}
