/*
 * Tests the static helpers of ServiceYndexDisk on one fixed PROPFIND reply: reading folder names,
 * reading file details, and encoding or decoding disk paths.
 */
package com.cysavik.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceYndexDiskTest {
    /** A PROPFIND answer as the disk sends it: one line, the listed folder first. */
    static final String LISTING = "<?xml version=\"1.0\" encoding=\"utf-8\"?><d:multistatus xmlns:d=\"DAV:\">"
            + "<d:response><d:href>/Photos/</d:href><d:propstat><d:status>HTTP/1.1 200 OK</d:status><d:prop>"
            + "<d:resourcetype><d:collection/></d:resourcetype><d:getlastmodified>Mon, 01 Jan 2024 10:00:00 GMT</d:getlastmodified></d:prop></d:propstat></d:response>"
            + "<d:response><d:href>/Photos/Sea%20trip/</d:href><d:propstat><d:status>HTTP/1.1 200 OK</d:status><d:prop>"
            + "<d:resourcetype><d:collection/></d:resourcetype></d:prop></d:propstat></d:response>"
            + "<d:response><d:href>/Photos/cat%201.jpg</d:href><d:propstat><d:status>HTTP/1.1 200 OK</d:status><d:prop>"
            + "<d:resourcetype/><d:getcontenttype>image/jpeg</d:getcontenttype><d:getcontentlength>2048</d:getcontentlength>"
            + "<d:getlastmodified>Tue, 02 Jan 2024 00:00:00 GMT</d:getlastmodified></d:prop></d:propstat></d:response>"
            + "<d:response><d:href>/Photos/notes.txt</d:href><d:propstat><d:status>HTTP/1.1 200 OK</d:status><d:prop>"
            + "<d:resourcetype/><d:getcontenttype>text/plain</d:getcontenttype><d:getcontentlength>5</d:getcontentlength></d:prop></d:propstat></d:response>"
            + "</d:multistatus>";

    /** The disk listing reads folders, then files with their type, date and size. */
    @Test
    public void listingGivesFoldersAndFilesWithTypeDateAndSize() {
        // Every collection is listed, including the requested folder itself, with trailing slashes
        // dropped and "%20" decoded to a space.
        assertEquals(Arrays.asList("Photos", "Sea trip"), ServiceYndexDisk.getCatalogOfWebdavXML(LISTING));
        // Only entries that are not collections become files, in the order they appear in the
        // reply.
        List<String[]> files = ServiceYndexDisk.getFilesParamsOfWebdavXML(LISTING);
        assertEquals(2, files.size());
        // Each array holds the decoded name, the content type, getlastmodified as epoch
        // milliseconds in text, and getcontentlength.
        assertArrayEquals(new String[]{"cat 1.jpg", "image/jpeg", "1704153600000", "2048"}, files.get(0));
        // An entry without getlastmodified gets "0" as its time.
        assertArrayEquals(new String[]{"notes.txt", "text/plain", "0", "5"}, files.get(1));
    }

    @Test
    public void diskPathsAreEncodedForTheAddressAndDecodedForLocalNames() {
        // Spaces become %20 and each Cyrillic letter becomes its UTF-8 bytes in percent form,
        // while slashes stay as they are.
        assertEquals("/Photos/Sea%20trip/%D0%BA%D0%BE%D1%82.jpg", ServiceYndexDisk.getReplaceWebDav("/Photos/Sea trip/кот.jpg"));
        // A "%20" that is already there is left alone, not encoded again as %2520.
        assertEquals("/Photos/Sea%20trip/", ServiceYndexDisk.getReplaceWebDav("/Photos/Sea%20trip/"));
        // The reverse direction decodes %20 back to a space for the local file name.
        assertEquals("/Sea trip.jpg", ServiceYndexDisk.getReplaceWebDavToFileSD("/Sea%20trip.jpg"));
    }
}
