/*
 * Identifies a file's format by comparing its leading bytes with a fixed set of signatures, and
 * checks whether an extension agrees with a type name. File checks read at most five bytes from
 * disk into a buffer. findSignatureIndex then replays that buffer through a pushback stream,
 * trying each signature in array order and returning the index of the first match. detectType
 * turns that index into a name through typeNames, whose order must stay aligned with signatures.
 * The PNG and PDF helpers test a single-signature array and give names ending in .p7m special
 * handling.
 */
package appmain;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.Arrays;

public final class FileTypeDetector {
    private static byte[] pdfMagic = new byte[]{0x25, 0x50, 0x44, 0x46};
    private static byte[] rtfMagic = new byte[]{0x7b, 0x5c, 0x72, 0x74};
    private static byte[] jpegMagic = new byte[]{(byte)0xff, (byte)0xd8, (byte)0xff};
    private static byte[] gifMagic = new byte[]{0x47, 0x49, 0x46, 0x38};
    private static byte[] tiffMagic = new byte[]{0x49, 0x49};
    private static byte[] zipMagic = new byte[]{0x50, 0x4b, 0x03, 0x04};
    private static byte[] rarMagic = new byte[]{0x52, 0x61, 0x72, 0x21};
    private static byte[] arjMagic = new byte[]{(byte)0x60, (byte)0xea};
    private static byte[] pngMagic = new byte[]{(byte)0x89, 0x50, 0x4e, 0x47};
    /**
     * Order matters: detectType reads typeNames at the same index, and the first matching entry
     * wins. pngMagic is not listed, so detectType never reports PNG; only isPngFile checks it.
     */
    public static final byte[][] signatures = new byte[][]{
			pdfMagic,
			jpegMagic,
			gifMagic,
			tiffMagic,
			rtfMagic,
			zipMagic,
			rarMagic,
			arjMagic
    };

    private static String[] typeNames = new String[]{
    		"PDF",
    		"JPEG",
    		"GIF",
    		"TIFF",
    		"RTF",
    		"ZIP",
    		"RAR",
    		"ARJ"    		
    };

    
    /**
     * Returns the index of the first signature equal to the start of firstBytes, or -1 when none
     * matches or firstBytes is null or empty.
     */
    private static int findSignatureIndex(byte[] firstBytes, byte[][] signatures) throws IOException {
        int rv = -1;
        
        if ((firstBytes != null) && (firstBytes.length > 0)) {
            BufferedInputStream bis = null;

            try {
                bis = new BufferedInputStream(new ByteArrayInputStream(firstBytes));

                int maxSigLength = 0; 

                for (int i = 0; i < signatures.length; i++) {
                    if (maxSigLength < signatures[i].length) {
                        maxSigLength = signatures[i].length;
                    }
                }

                // The pushback buffer is sized to the longest signature so each attempt can push
                // back everything it read, and every trial starts again from the first byte.
                PushbackInputStream is = new PushbackInputStream(bis, maxSigLength);

                for (int i = 0; i < signatures.length; i++) {
                    byte[] signature = signatures[i];
                    byte[] firstBufferBytes = new byte[signature.length];

                    // With short input the tail of firstBufferBytes stays zero, and only the bytes
                    // actually read are pushed back.
                    int read = is.read(firstBufferBytes);
                    if (read != -1) {
                        is.unread(firstBufferBytes, 0, read);
                    }

                    // Arrays.equals compares length and content; the lengths always agree here
                    // because the buffer is sized to the signature.
                    if ((Arrays.equals(firstBufferBytes, signature))) {
                        rv = i;
                        break;
                    }
                }
            } finally {
                if (bis != null) {
                    bis.close();
                }
            }
        }

        return rv;
    }

    /**
     * Reads up to five bytes, which covers every signature listed since the longest has four, then
     * delegates the matching. Bytes past the end of a shorter file stay zero.
     */
    private static int readSignatureIndex(File file, byte[][] signatures) throws IOException {
        byte[] firstBufferBytes = null;

        FileInputStream is = new FileInputStream(file);

        try {
            // the first five bytes of the file are compared against the signatures
            firstBufferBytes = new byte[5];

            int totalBytesRead = 0;

            // FileInputStream.read may return fewer bytes than asked, so the loop keeps reading
            // until five bytes are in or the end of the stream is reached.
            while (totalBytesRead < 5) {
                int read = is.read(firstBufferBytes, totalBytesRead, 5 - totalBytesRead);
                totalBytesRead += read;
                if (read == -1) {
                    break;
                }
            }
        } finally {
            is.close();
        }

        return findSignatureIndex(firstBufferBytes, signatures);
    }

    public static boolean matchesSignature(File file, byte[][] signatures) throws IOException {
        return (readSignatureIndex(file, signatures) >= 0);
    }

    /**
     * Returns an empty string, not null, when no signature matches.
     */
    public static String detectType(byte[] firstBufferBytes) throws IOException {
        String rv = "";

        int index = findSignatureIndex(firstBufferBytes, signatures);

        if (index >= 0) {
            rv = typeNames[index];
        }

        return rv;
    }

    /**
     * The first argument is normalised: one leading dot is stripped, it is uppercased, and JPG
     * becomes JPEG and TIF becomes TIFF. It is then compared with ext uppercased. Example: ".jpg"
     * with "jpeg" becomes "JPEG", which equals "JPEG", so the result is true. A null or empty
     * argument gives false.
     */
    public static boolean matchesExtension(String type, String ext) {
        boolean rv = false;

        if ((type != null) && (type.length() > 0) && (ext != null) && (ext.length() > 0)) {
            if (type.startsWith(".")) {
                type = type.substring(1);
            }

            type = type.toUpperCase();

            if (type.equals("JPG")) {
                type = "JPEG";
            }

            if (type.equals("TIF")) {
                type = "TIFF";
            }

            if (type.equals(ext.toUpperCase())) {
                rv = true;
            }
        }

        return rv;
    }
    
    /**
     * Names ending in .p7m, in any case, are reported as not PNG without opening the file.
     */
    public static boolean isPngFile(String filePath) throws IOException {
    	if (!filePath.toLowerCase().endsWith(".p7m"))
    		return matchesSignature(new File(filePath), new byte[][]{FileTypeDetector.pngMagic});
    	return false;
    }    
    public static boolean isPdfFile(String filePath) throws IOException {
    	// Names ending in .p7m are accepted as PDF without reading the file; any other file must
    	// start with the PDF signature.
    	if (filePath.toLowerCase().endsWith(".p7m"))
    		return true;
    	return matchesSignature(new File(filePath), new byte[][]{FileTypeDetector.pdfMagic});
    }    
}
