package kd.bos.servicehelper.flex;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntireData;
import kd.bos.flex.FlexService;
import kd.sdk.annotation.SdkPublic;

/**
*<b>类功能描述：</b>弹性域工具类
*/
@SdkPublic
public class FlexHelper {
	
	/**
	 * 调用FlexService.save()保存弹性域数据
	 * @param flexEntityType 扩展词条类型
	 * @param flexObject 弹性域数据
	 * @return 数据主键id
	 */
	public static long save(MainEntityType flexEntityType,DynamicObject flexObject){
		// Thin pass-through to FlexService. This class adds no validation or transaction handling.
		return FlexService.save(flexEntityType, flexObject);
	}
	
	/**
	 * 调用FlexService.saveFlexData()保存弹性域数据
	 * @param flexEntityType 扩展词条类型
	 * @param flexEntireData 弹性域数据
	 * @return 数据主键id
	 */
	public static long saveFlexData(MainEntityType flexEntityType, FlexEntireData flexEntireData){
		return FlexService.saveFlexData(flexEntityType, flexEntireData);
	}
	
	/**
	 * 批量保存弹性域数据
	 * @param flexTypeId 扩展词条类型id
	 * @param flexEntireDatas 弹性域数据
	 * @return 数据的主键id列表
	 */
	public static List<Long> batchSaveFlexData(int flexTypeId, List<FlexEntireData> flexEntireDatas) {
		// Every item in the batch is saved under the single flex type id given here.
		return FlexService.batchSaveFlexData(flexTypeId, flexEntireDatas);
	}

	/**
	 * 获取有对基础数据进行的引入弹性域.
	 * @param entityNumber 基础数据标识
	 * @param basePKVal 基础数据Id
	 * @param flexPropertyKey 引入弹性域词条标识
	 * @return List<Long> 引入所到的弹性域主键id
	 */
	public static List<Long> getBaseUseFlexProperties(String entityNumber, Object basePKVal, String flexPropertyKey) {
		// basePKVal is passed through untyped, so it must match the key type of the named base
		// data entity.
		return FlexService.getBaseUseFlexProperties(entityNumber, basePKVal, flexPropertyKey);
	}
}
