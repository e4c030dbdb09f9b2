package kd.bos.servicehelper.image;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.image.api.ImageService;
import kd.bos.image.pojo.ImageInfo;
import kd.bos.image.pojo.NoticeImageInfo;
import kd.bos.image.pojo.ViewImageVo;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkPublic;

/**
 * 扫描服务服务网关接口
 *
 */
@SdkPublic
public class ImageServiceHelper {

	/**
	 * The service is looked up through ServiceFactory on every call and never cached, so each
	 * helper method resolves ImageService when it runs.
	 */
	private static ImageService getService() {
		return ServiceFactory.getService(ImageService.class);
	}
	/**
	 * 扫描组件 获取扫描首页地址
	 * @param personId 人员ID
	 * @param scanLocation 扫描位置
	 * @param allowShowAnnotation 是否允许显示批注
	 * @param allowHideMask 是否允许隐藏遮罩
	 * @param allowEditAnnotationMask 是否允许编辑批注遮罩
	 * @param language 语言
	 * @return 扫描首页地址
	 */
	public static  String getScanHomeUrl(String personId, String scanLocation, boolean allowShowAnnotation,
		boolean allowHideMask, boolean allowEditAnnotationMask, String language){
		
		// Every public method here passes its arguments to the service unchanged and returns the
		// service's result, or lets its exception through, unchanged.
		ImageService imageService=getService();
		return imageService.getScanHomeUrl(personId,
		  scanLocation,allowShowAnnotation,allowHideMask,allowEditAnnotationMask,language);
	
	};

	/**
	 * 影像组件 获取影像信息
	 * @param inputXml
	 */
	public static String getImageInfo(String inputXml) {
	 
		ImageService imageService=getService();
		return imageService.getImageInfo(inputXml);
	};
	/**
	 * 影像组件 影像发布
	 * @param inputXml
	 */
	public static String imageReady(String inputXml) {
	 
		ImageService imageService=getService();
		return imageService.imageReady(inputXml);
	};
	
	/**
	 * 影像组件 临时影像状态处理
	 * @param inputXml
	 */
	public static void updateImageState(String inputXml) {
		
		ImageService imageService=getService();
			 imageService.updateImageState(inputXml);
	};
	/**
	 * 影像组件 查看影像
	 * @param imageNumber 影像流水号
	 * @param userID  登录ID
	 * @param userName  登录姓名
	 */
	public static String viewPhoto(String imageNumber,String userID,String userName) {
		
		ImageService imageService=getService();
			 return imageService.viewPhoto(imageNumber,userID,userName);
	
	};
	
	/**
	 * 影像组件 查看影像(ViewImageVo)
	 * @param viewImageVo 影像查看入参类
	 */
	public static ViewImageVo viewPhoto (ViewImageVo viewImageVo) {
		
		// This overload takes and returns a ViewImageVo instead of the number, user ID and user
		// name strings.
		ImageService imageService=getService();
			 return imageService.viewPhoto(viewImageVo);
	};
	/**
	 * 影像组件 申请重扫描
	 * @param imagenumber 影像流水号
	 * @param rescanmessage 申请重扫描描述
	 * @param userid  登录ID
	 */
	public static String imageRscan(String imagenumber,String rescanmessage,String userid)  throws Exception {

		ImageService imageService=getService();
		// The catch rethrows the same exception object, so callers see exactly what the service
		// threw. The throws Exception clause forces callers to handle or declare it.
		try{
			  return imageService.imageRscan(imagenumber,rescanmessage,userid);
		   }catch(Exception e){
			   
			  throw e;
		   }

	};	
	/**
	 * 影像组件 取消重扫描
	 * @param imagenumber 影像流水号
	 * @param cancelmessage 取消重扫描描述
	 * @param cancelUser  登录ID
	 */
	public static String cancelRescan(String imagenumber,String cancelmessage,String cancelUser)  throws Exception {
		
		ImageService imageService=getService();
		// As with the rescan request, any exception from the service reaches the caller as it was
		// thrown.
		try{
		  return imageService.cancelRescan(imagenumber,cancelmessage,cancelUser);
		   }catch(Exception e){
			  throw e;
		   }
	
	};
	/**
	 * 影像管理系统 作废影像
	 * @param imagenumber 影像编号
	 * @param userName 用户名
	 * @param userId 用户ID
	 */
	public static String deleteImage(String imagenumber, String userName, String userId)  {
		
		ImageService imageService=getService();
		  return imageService.deleteImage(imagenumber,userName,userId);
	
	};
	/**
	 * 影像组件(外部接口) 撤销影像
	 * @param noticeimageinfo
	 */
	public static boolean discardImage(NoticeImageInfo noticeimageinfo)  {
		
		ImageService imageService=getService();
		  return imageService.discardImage(noticeimageinfo);
	
	};	
	/**
	 * 影像组件 同步单据影像关系
	 * @param invokeparams
	 */
	public static boolean invokeSynBillImageMap(HashMap invokeparams)  {
		
		ImageService imageService=getService();
		  return imageService.invokeSynBillImageMap(invokeparams);
	
	};	
	/**
	 * 影像组件 影像单据流水号生成接口
	 * @param billInfo
	 */
	@Deprecated
	public static String generateImageNumber(DynamicObject billInfo)  {
		
		ImageService imageService=getService();
		  return imageService.generateImageNumber(billInfo);
	
	};		
	/**
	 * 影像组件 影像单据流水号生成策略扩展接口
	 * @param billInfo
	 * @param orgId
	 */
	@Deprecated
	public static String excuteImageStrategy(DynamicObject billInfo ,Long orgId)  {
		
		ImageService imageService=getService();
		  return imageService.excuteImageStrategy(billInfo ,orgId);
	
	};		
	/**
	 * 影像组件 影像EAS回调API
	 * @param message
	 * @param imageNumber
	 */
	public static void SynEasImageMap(String message,String imageNumber)  {
		ImageService imageService=getService();
		           imageService.SynEasImageMap(message,imageNumber);
	
	};

	/**
	 * 影像组件 创建单据影像
	 * @param imageInfo
	 */
	public static String createImageInfo(ImageInfo imageInfo)  {
		ImageService imageService=getService();
		  // The service method is named CreateImageInfo with a capital C. This helper exposes it
		  // under a lower-case name.
		  return imageService.CreateImageInfo(imageInfo);
	
	};

	/**
	 * 影像组件 批量创建单据发布影像
	 * @param imageInfoList ImageInfo集合信息
	 * @return Map
	 */
	public static Map<String, ImageInfo> createImageInfoBatch(List<ImageInfo> imageInfoList)  {
		// This returns the service's map of created entries. The variant below returns nothing.
		ImageService imageService=getService();
		return imageService.createImageInfoBatch(imageInfoList);
	};

	/**
	 * 影像组件 批量创建单据影像(异步无结果)
	 * @param imageInfoList ImageInfo集合信息
	 */
	public static void createImageInfoBatchAsyn(List<ImageInfo> imageInfoList){
		// Nothing is returned, so callers cannot learn the per-item outcome from this call.
		ImageService imageService=getService();
		imageService.CreateImageInfoBatchAsyn(imageInfoList);
	}
	/**
	 * 影像组件 获取单据下影像及详细信息
	 * @param imageInfo
	 */

	public static ImageInfo getImageInfoInside(ImageInfo imageInfo)  {
		ImageService imageService=getService();
		return imageService.getImageInfoInside(imageInfo);
	};

	/**
	 * 影像组件 影像发布审核
	 * @param imageInfo
	 */
	public static ImageInfo auditImage(ImageInfo imageInfo)  {
		ImageService imageService=getService();
		return imageService.auditImage(imageInfo);
	};
}
