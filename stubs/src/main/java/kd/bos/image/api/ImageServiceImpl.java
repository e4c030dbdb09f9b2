/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.image.api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.image.pojo.ImageInfo;
import kd.bos.image.pojo.NoticeImageInfo;
import kd.bos.image.pojo.ViewImageVo;

/** Images kept in memory, one per bill (bill type + bill id), found by their image number. */
public class ImageServiceImpl implements ImageService {
    private final Map<String, ImageInfo> images = new ConcurrentHashMap<>();
    private final Map<String, String> billImages = new ConcurrentHashMap<>();
    private final AtomicLong seq = new AtomicLong();

    private static String base() {
        return System.getProperty("image.server.url", "/imagesys");
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    private ImageInfo find(String imageNumber) {
        ImageInfo info = imageNumber == null ? null : images.get(imageNumber);
        if (info == null) {
            throw new KDBizException("image not found: " + imageNumber);
        }
        return info;
    }

    private ImageInfo ofBill(String billType, String billId) {
        String number = billImages.get(billType + "|" + billId);
        return number == null ? null : images.get(number);
    }

    @Override
    public String getScanHomeUrl(String personId, String scanLocation, boolean allowShowAnnotation, boolean allowHideMask,
            boolean allowEditAnnotationMask, String language) {
        return base() + "/scan/home?personid=" + personId + "&location=" + scanLocation + "&annotation=" + allowShowAnnotation
                + "&hidemask=" + allowHideMask + "&editmask=" + allowEditAnnotationMask + "&lang=" + language;
    }

    @Override
    public String getImageInfo(String inputXml) {
        ImageInfo info = find(tag(inputXml, "imagenumber"));
        return "<image><imagenumber>" + info.getImageNumber() + "</imagenumber><billno>" + info.getBillNo()
                + "</billno><state>" + info.getState() + "</state><count>" + info.getImages().size() + "</count></image>";
    }

    @Override
    public String imageReady(String inputXml) {
        ImageInfo info = ofBill(tag(inputXml, "billtype"), tag(inputXml, "billid"));
        if (info == null) {
            info = new ImageInfo();
            info.setBillType(tag(inputXml, "billtype"));
            info.setBillId(tag(inputXml, "billid"));
            info.setBillNo(tag(inputXml, "billno"));
            CreateImageInfo(info);
        }
        info.setState("ready");
        return info.getImageNumber();
    }

    @Override
    public void updateImageState(String inputXml) {
        find(tag(inputXml, "imagenumber")).setState(tag(inputXml, "state"));
    }

    @Override
    public String viewPhoto(String imageNumber, String userID, String userName) {
        ImageInfo info = find(imageNumber);
        return base() + "/view?imagenumber=" + info.getImageNumber() + "&userid=" + userID + "&username=" + userName;
    }

    @Override
    public ViewImageVo viewPhoto(ViewImageVo viewImageVo) {
        viewImageVo.setUrl(viewPhoto(viewImageVo.getImageNumber(), viewImageVo.getUserId(), viewImageVo.getUserName()));
        return viewImageVo;
    }

    @Override
    public String imageRscan(String imagenumber, String rescanmessage, String userid) throws Exception {
        ImageInfo info = images.get(imagenumber);
        if (info == null) {
            throw new Exception("image not found: " + imagenumber);
        }
        info.setState("rescan");
        info.setMessage(rescanmessage);
        return info.getState();
    }

    @Override
    public String cancelRescan(String imagenumber, String cancelmessage, String cancelUser) throws Exception {
        ImageInfo info = images.get(imagenumber);
        if (info == null || !"rescan".equals(info.getState())) {
            throw new Exception("image " + imagenumber + " is not waiting for a rescan");
        }
        info.setState("ready");
        info.setMessage(cancelmessage);
        return info.getState();
    }

    @Override
    public String deleteImage(String imagenumber, String userName, String userId) {
        ImageInfo info = find(imagenumber);
        info.setState("deleted");
        info.setMessage(userName);
        return info.getState();
    }

    @Override
    public boolean discardImage(NoticeImageInfo noticeimageinfo) {
        ImageInfo info = images.remove(noticeimageinfo.getImageNumber());
        if (info != null) {
            billImages.remove(info.getBillType() + "|" + info.getBillId());
        }
        return info != null;
    }

    @Override
    public boolean invokeSynBillImageMap(HashMap invokeparams) {
        ImageInfo info = images.get(String.valueOf(invokeparams.get("imagenumber")));
        if (info == null) {
            return false;
        }
        info.setBillType(String.valueOf(invokeparams.get("billtype")));
        info.setBillId(String.valueOf(invokeparams.get("billid")));
        billImages.put(info.getBillType() + "|" + info.getBillId(), info.getImageNumber());
        return true;
    }

    @Override
    public String generateImageNumber(DynamicObject billInfo) {
        return billInfo.getDataEntityType().getName() + "-" + billInfo.getPkValue() + "-" + seq.incrementAndGet();
    }

    @Override
    public String excuteImageStrategy(DynamicObject billInfo, Long orgId) {
        return orgId + "-" + generateImageNumber(billInfo);
    }

    @Override
    public void SynEasImageMap(String message, String imageNumber) {
        find(imageNumber).setMessage(message);
    }

    @Override
    public String CreateImageInfo(ImageInfo imageInfo) {
        ImageInfo old = ofBill(imageInfo.getBillType(), imageInfo.getBillId());
        if (old != null) {
            return old.getImageNumber();
        }
        imageInfo.setImageNumber("IMG" + String.format("%06d", seq.incrementAndGet()));
        imageInfo.setState("created");
        images.put(imageInfo.getImageNumber(), imageInfo);
        billImages.put(imageInfo.getBillType() + "|" + imageInfo.getBillId(), imageInfo.getImageNumber());
        return imageInfo.getImageNumber();
    }

    @Override
    public Map<String, ImageInfo> createImageInfoBatch(List<ImageInfo> imageInfoList) {
        Map<String, ImageInfo> result = new LinkedHashMap<>();
        for (ImageInfo info : imageInfoList) {
            result.put(info.getBillId(), images.get(CreateImageInfo(info)));
        }
        return result;
    }

    @Override
    public void CreateImageInfoBatchAsyn(List<ImageInfo> imageInfoList) {
        createImageInfoBatch(imageInfoList);
    }

    @Override
    public ImageInfo getImageInfoInside(ImageInfo imageInfo) {
        if (imageInfo.getImageNumber() != null) {
            return images.get(imageInfo.getImageNumber());
        }
        return ofBill(imageInfo.getBillType(), imageInfo.getBillId());
    }

    @Override
    public ImageInfo auditImage(ImageInfo imageInfo) {
        ImageInfo info = find(imageInfo.getImageNumber());
        info.setState("audited");
        return info;
    }
}
