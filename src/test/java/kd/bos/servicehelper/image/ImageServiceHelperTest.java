/*
 * Tests ImageServiceHelper through one image lifecycle of expense bills, in a single test whose
 * steps depend on each other. Batch creation gives numbers n1 and n2, and each later step either
 * changes one of them or reads its state. Ready notices and info queries go in as XML strings, and
 * their replies are checked as text. bill builds the info of an i10_expense bill from its id and
 * number.
 */
package kd.bos.servicehelper.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.image.pojo.ImageInfo;
import kd.bos.image.pojo.NoticeImageInfo;
import kd.bos.image.pojo.ViewImageVo;

public class ImageServiceHelperTest {

    /**
     * billNo may be null: lookups by bill type and id still find the image, as the
     * getImageInfoInside calls show.
     */
    private static ImageInfo bill(String billId, String billNo) {
        ImageInfo info = new ImageInfo();
        info.setBillType("i10_expense");
        info.setBillId(billId);
        info.setBillNo(billNo);
        return info;
    }

    /** Images of bills created, published, viewed, sent for rescanning, audited and discarded. */
    @Test
    public void imagesOfBills() throws Exception {
        // Batch creation returns the images keyed by bill id, each with a number of its own.
        Map<String, ImageInfo> created = ImageServiceHelper.createImageInfoBatch(Arrays.asList(bill("i10-b1", "EX-1"), bill("i10-b2", "EX-2")));
        String n1 = created.get("i10-b1").getImageNumber();
        String n2 = created.get("i10-b2").getImageNumber();
        assertNotEquals(n1, n2);
        // the same bill keeps its image
        assertEquals(n1, ImageServiceHelper.createImageInfo(bill("i10-b1", "EX-1")));

        // Marking an image ready by bill type and id returns its number, and the info reply for
        // that number then shows state ready.
        assertEquals(n2, ImageServiceHelper.imageReady("<root><billtype>i10_expense</billtype><billid>i10-b2</billid></root>"));
        assertTrue(ImageServiceHelper.getImageInfo("<root><imagenumber>" + n2 + "</imagenumber></root>").contains("<state>ready</state>"));
        ViewImageVo vo = new ViewImageVo();
        vo.setImageNumber(n2);
        vo.setUserId("10");
        // The view URL carries the image number and the user id as query parameters.
        assertTrue(ImageServiceHelper.viewPhoto(vo).getUrl().contains("imagenumber=" + n2 + "&userid=10"));

        // Each call returns the new state: rescan, then back to ready once the rescan is
        // cancelled.
        assertEquals("rescan", ImageServiceHelper.imageRscan(n1, "blurred", "10"));
        assertEquals("ready", ImageServiceHelper.cancelRescan(n1, "fine after all", "10"));
        // An unknown image number throws, and the message names that number.
        try {
            ImageServiceHelper.imageRscan("i10-no-such-image", "blurred", "10");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("i10-no-such-image"));
        }

        ImageInfo byBill = bill("i10-b1", null);
        assertEquals(n1, ImageServiceHelper.getImageInfoInside(byBill).getImageNumber());
        // Audit returns the same info with its state set to audited.
        assertEquals("audited", ImageServiceHelper.auditImage(ImageServiceHelper.getImageInfoInside(byBill)).getState());

        NoticeImageInfo notice = new NoticeImageInfo();
        notice.setImageNumber(n2);
        // Discarding succeeds once; the second call returns false, and the bill no longer finds an
        // image.
        assertTrue(ImageServiceHelper.discardImage(notice));
        assertFalse(ImageServiceHelper.discardImage(notice));
        assertNull(ImageServiceHelper.getImageInfoInside(bill("i10-b2", null)));

        // an image found again under another bill
        HashMap<String, Object> params = new HashMap<>();
        params.put("imagenumber", n1);
        params.put("billtype", "i10_expense");
        params.put("billid", "i10-b3");
        // Links n1 to a third bill of the same type, so a lookup by that bill finds n1.
        assertTrue(ImageServiceHelper.invokeSynBillImageMap(params));
        assertEquals(n1, ImageServiceHelper.getImageInfoInside(bill("i10-b3", null)).getImageNumber());
    }
}
