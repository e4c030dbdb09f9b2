/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.image.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.image.pojo.ImageInfo;
import kd.bos.image.pojo.NoticeImageInfo;
import kd.bos.image.pojo.ViewImageVo;

public interface ImageService {
    String getScanHomeUrl(String personId, String scanLocation, boolean allowShowAnnotation, boolean allowHideMask,
            boolean allowEditAnnotationMask, String language);

    String getImageInfo(String inputXml);

    String imageReady(String inputXml);

    void updateImageState(String inputXml);

    String viewPhoto(String imageNumber, String userID, String userName);

    ViewImageVo viewPhoto(ViewImageVo viewImageVo);

    String imageRscan(String imagenumber, String rescanmessage, String userid) throws Exception;

    String cancelRescan(String imagenumber, String cancelmessage, String cancelUser) throws Exception;

    String deleteImage(String imagenumber, String userName, String userId);

    boolean discardImage(NoticeImageInfo noticeimageinfo);

    boolean invokeSynBillImageMap(HashMap invokeparams);

    String generateImageNumber(DynamicObject billInfo);

    String excuteImageStrategy(DynamicObject billInfo, Long orgId);

    void SynEasImageMap(String message, String imageNumber);

    String CreateImageInfo(ImageInfo imageInfo);

    Map<String, ImageInfo> createImageInfoBatch(List<ImageInfo> imageInfoList);

    void CreateImageInfoBatchAsyn(List<ImageInfo> imageInfoList);

    ImageInfo getImageInfoInside(ImageInfo imageInfo);

    ImageInfo auditImage(ImageInfo imageInfo);
}
