/*
 * Reads Excel workbooks (xls through HSSF, xlsx through XSSF) from the attachment file service, a
 * path, a file or a stream, and turns sheet rows into maps keyed by column index or by property
 * names taken from a title row. Title cells are reduced to their text after the last "#". For
 * multi-entity imports, the row above the titles assigns each column to an entity or to a dotted
 * entity.entry pair, so each data row becomes one map per entity with nested entry lists. Every
 * cell read goes through one type switch that yields Boolean, Byte, Double, String or null. A
 * separate path rewrites uploaded workbooks so that formula cells and cells starting with "=" or
 * "@" become plain text, and returns the result as a new in-memory stream.
 */
package kd.bos.servicehelper.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.model.EntityExcelModel;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Holds no state besides the logger; every method works only on the workbook, sheet, row, stream
 * or values passed in.
 */
@SdkPublic
public class ExcelHelper {

	private static Log log = LogFactory.getLog(ExcelHelper.class);

	//一些excel文件后缀定义
	public static final String EXCEL_XLS = "xls";
	public static final String EXCEL_XLSX = "xlsx";
	public static final String EXCEL_XLSM = "xlsm";

	private static final String SPLIT_TITLE = "#";
	/**
	 * The dot is escaped because String.split takes a regular expression, and a bare "." would
	 * match every character and leave no parts.
	 */
	private static final String SPLIT_ENTRYENTITY = "\\.";

	/**
	 * Key under which the multi-entity reader stores each kept record's 0-based sheet row index,
	 * so a record can be traced back to its source row.
	 */
	public static final String KEY_ROW_INDEX = "_key_row_index_";
	public static final String KEY_ENTRYENTITY = "_key_entryentity_";

	/**
	 * 获取导入文件的excel对象
	 *
	 * @param fileUrl excel文件路径
	 * @param fileName excel文件名，必须带后缀名，后缀名必须为excel文件默认后缀名，如:xlsx，文件后缀判断区分大小写
	 * @return workbook信息
	 * @throws IOException
	 */
	public static Workbook getImportWorkbook(String fileUrl, String fileName) throws IOException {
		// A blank location or name yields null rather than an exception, so callers must check the
		// result.
		if (StringUtils.isBlank(fileUrl) || StringUtils.isBlank(fileName)) {
			return null;
		}
		FileService service = FileServiceFactory.getAttachmentFileService();
		// try-with-resources closes the service stream once the workbook has been built from it,
		// and also when parsing throws.
		try (InputStream in = service.getInputStream(fileUrl);) {
			return getWorkbook(in, fileName);
		}
	}

	/**
	 * 根据路径，获取excel对象
	 *
	 * @param filePath
	 * @return
	 * @throws IOException
	 */
	public static Workbook getWorkbook(String filePath) throws IOException {
		if (StringUtils.isBlank(filePath)) {
			return null;
		}
		File file = new File(filePath);
		return getWorkbook(file);
	}

	/**
	 * 根据文件，获取excel对象
	 *
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static Workbook getWorkbook(File file) throws IOException {
		if (file == null) {
			return null;
		}
		try (InputStream in = new FileInputStream(file);) {
			return getWorkbook(in, file.getName());
		}
	}

	/**
	 * 根据文件流，获取excel对象
	 *
	 * @param in excel文件流
	 * @param fileName excel文件名，必须带后缀名，后缀名必须为excel文件默认后缀名，如:xlsx，文件后缀判断区分大小写
	 * @return
	 * @throws IOException
	 */
	public static Workbook getWorkbook(InputStream in, String fileName) throws IOException {
		if (null == in || StringUtils.isBlank(fileName)) {
			return null;
		}
		Workbook workbook = null;
		// The suffix test is case-sensitive, and only "xls" and "xlsx" endings build a workbook,
		// so "a.XLSX" or "a.xlsm" returns null. "book.xlsx" does not end with "xls", so the two
		// branches never overlap.
		if (fileName.endsWith(EXCEL_XLS)) {
			workbook = new HSSFWorkbook(in);
		} else if (fileName.endsWith(EXCEL_XLSX)) {
			workbook = new XSSFWorkbook(in);
		}
		return workbook;
	}

	/**
	 * 获取标题，key=列下标,value=标题
	 *
	 * @param workbook excel对象
	 * @param sheetIndex sheet页签索引值，第一页为0
	 * @param rowIndex 单元格索引值(标题单元格),第一行从0开始
	 * @return
	 */
	public static Map<Integer, String> getTitle(Workbook workbook, int sheetIndex, int rowIndex) {
		if (workbook == null) {
			return Collections.emptyMap();
		}
		// This returns an empty map when the sheet index is past the last sheet, the row index is
		// past the last row, or the row itself is missing.
		if (!isGetCellValueAble(workbook, sheetIndex, rowIndex)) {
			return Collections.emptyMap();
		}
		Sheet sheet = workbook.getSheetAt(sheetIndex);
		int rowCount = sheet.getLastRowNum() + 1;
		if (rowCount <= rowIndex) {
			return Collections.emptyMap();
		}
		Row row = sheet.getRow(rowIndex);
		// getLastCellNum is one past the last cell index, so columns 0 to end-1 are read and gaps
		// in the row become "" entries rather than missing keys. Example: cells only at 0 and 3
		// give keys 0 to 3, with 1 and 2 mapped to "".
		int end = row == null ? 0 : row.getLastCellNum();
		Map<Integer, String> titleMap = new HashMap<>(end);
		String cellValue;
		for (int i = 0; i < end; i++) {
			cellValue = "";
			Cell cell = row.getCell(i);
			if (cell != null) {
				Object obj = getValue(cell);
				// Cells whose type getValue does not map, such as blank or formula cells, also end
				// up as "".
				if (obj != null) {
					cellValue = obj.toString();
				}
			}
			titleMap.put(i, cellValue);
		}
		return titleMap;
	}

	/**
	 * 获取标题，key=列下标,value=字段标识属性名
	 *
	 * @param workbook excel对象
	 * @param sheetIndex sheet页签索引值，第一页为0
	 * @param rowIndex 单元格索引值(标题单元格),第一行从0开始
	 * @return
	 */
	public static Map<Integer, String> getTitlePropertyName(Workbook workbook, int sheetIndex,
			int rowIndex) {
		if (workbook == null) {
			return Collections.emptyMap();
		}
		if (!isGetCellValueAble(workbook, sheetIndex, rowIndex)) {
			return Collections.emptyMap();
		}
		Sheet sheet = workbook.getSheetAt(sheetIndex);
		int rowCount = sheet.getLastRowNum() + 1;
		if (rowCount <= rowIndex) {
			return Collections.emptyMap();
		}
		Row row = sheet.getRow(rowIndex);
		return getTitlePropertyName(row);
	}

	/**
	 * 获取标题行，key=列下标,value=字段标识属性名
	 *
	 * @param row 标题行
	 * @return
	 */
	private static Map<Integer, String> getTitlePropertyName(Row row) {
		// A null row gives end 0, so the result is an empty map and callers see no named columns.
		int end = row == null ? 0 : row.getLastCellNum();
		Map<Integer, String> titleMap = new HashMap<>(end);
		String cellValue;
		for (int i = 0; i < end; i++) {
			cellValue = "";
			Cell cell = row.getCell(i);
			if (cell != null) {
				Object obj = getValue(cell);
				if (obj != null) {
					cellValue = obj.toString();
				}
			}
			// Each title is passed through substringAfterLast on "#" and trimmed, so only the part
			// after the last "#" serves as the property name.
			cellValue = StringUtils.substringAfterLast(cellValue, SPLIT_TITLE).trim();
			titleMap.put(i, cellValue);
		}
		return titleMap;
	}

	/**
	 * 获取实体对象
	 *
	 * @param row 实体行
	 * @param lastCellNum 实体最后列索引值
	 * @return
	 */
	private static Map<String, EntityExcelModel> getEntityIndex(Row row, int lastCellNum) {
		// Keys are top-level entity names from the row above the titles. Each model holds the
		// columns of that entity's own fields and a list of entry models, one per distinct entry
		// name.
		Map<String, EntityExcelModel> entityMap = new HashMap<>();
		// 空单元格沿用前一个非空单元格的实体标识
		String cellValue = "";
		for (int i = 0; i < lastCellNum; i++) {
			Cell cell = row.getCell(i);
			if (cell != null) {
				Object obj = getValue(cell);
				if (obj != null && StringUtils.isNotBlank(obj)) {
					cellValue = obj.toString();
					cellValue = StringUtils.substringAfterLast(cellValue, SPLIT_TITLE).trim();
				}
			}
			// Columns before the first named cell are skipped, because cellValue starts blank.
			// Example: cut values "bill", blank, "bill.entry", blank give bill fields [0,1] and an
			// entry "entry" with fields [2,3].
			if (StringUtils.isBlank(cellValue)) {
				continue;
			}
			// Only the first two dot-separated parts are read, so the third part of "a.b.c" has no
			// effect.
			String[] entityArr = cellValue.split(SPLIT_ENTRYENTITY);
			String entityName = entityArr[0];
			EntityExcelModel entity = entityMap.get(entityName);
			if (entity == null) {
				entity = new EntityExcelModel();
				entityMap.put(entityName, entity);
			}
			if (entityArr.length == 1) {
				entity.getFieldIndexList().add(i);
				continue;
			}
			String entryEntityName = entityArr[1];
			List<EntityExcelModel> entryEntityList = entity.getEntryEntityList();
			EntityExcelModel entryEntityModel = null;
			if (!entryEntityList.isEmpty()) {
				// Entry models are matched by name with a linear scan, so a repeated entry name
				// further right adds its columns to the same model instead of creating a second
				// one.
				for (EntityExcelModel eachEntity : entryEntityList) {
					if (entryEntityName.equals(eachEntity.getEntityName())) {
						entryEntityModel = eachEntity;
						break;
					}
				}
			}
			if (entryEntityModel == null) {
				entryEntityModel = new EntityExcelModel();
				entryEntityModel.setEntityName(entryEntityName);
				entryEntityList.add(entryEntityModel);
			}
			if (null != entryEntityModel) {
				entryEntityModel.getFieldIndexList().add(i);
			}
		}
		return entityMap;
	}

	/**
	 * 获取excel单元格值集合，返回的单元格值集合以key单元格对应列下标,value数据值
	 *
	 * @param workbook excel对象
	 * @param sheetIndex sheet页签索引值
	 * @param startRowIndex 开始数据值(非标题单元格),第一行从0开始
	 * @return
	 */
	public static List<Map<Integer, Object>> getCellValue(Workbook workbook, int sheetIndex,
			int startRowIndex) {
		if (workbook == null) {
			return Collections.emptyList();
		}
		if (!isGetCellValueAble(workbook, sheetIndex, startRowIndex)) {
			return Collections.emptyList();
		}
		Sheet sheet = workbook.getSheetAt(sheetIndex);
		int rowCount = sheet.getLastRowNum() + 1;
		List<Map<Integer, Object>> dataList = new ArrayList<>(rowCount);
		int end;
		// Rows are walked by index up to the last row, and every row from startRowIndex on yields
		// one map, an empty one for a missing row. The map is keyed by column, and values are
		// Boolean, Byte, Double, String or null.
		for (int rowIndex = startRowIndex; rowIndex < rowCount; rowIndex++) {
			Row row = sheet.getRow(rowIndex);
			end = row == null ? 0 : row.getLastCellNum();
			Map<Integer, Object> cellMap = new HashMap<>(end);
			for (int i = 0; i < end; i++) {
				// A column with no cell object keeps "", while a cell whose type getValue does not
				// handle stores null, so callers see both forms for empty columns.
				Object cellValue = "";
				Cell cell = row.getCell(i);
				if (cell != null) {
					cellValue = getValue(cell);
				}
				cellMap.put(i, cellValue);
			}
			dataList.add(cellMap);
		}
		return dataList;
	}

	/**
	 * 获取excel单元格值集合，返回的单元格值集合以key单元格对应列字段标识属性名,value数据值
	 *
	 * @param workbook excel对象
	 * @param sheetIndex sheet页签索引值
	 * @param startRowIndex 开始数据值(非标题单元格),第一行从0开始
	 * @param propertyMap 列下标与字段标识属性名的映射
	 * @return
	 */
	public static List<Map<String, Object>> getCellValue(Workbook workbook, int sheetIndex,
			int startRowIndex, Map<Integer, String> propertyMap) {
		// Without a property map no column could be named, so an empty list is returned up front.
		if (workbook == null || propertyMap == null || propertyMap.isEmpty()) {
			return Collections.emptyList();
		}
		if (!isGetCellValueAble(workbook, sheetIndex, startRowIndex)) {
			return Collections.emptyList();
		}
		Sheet sheet = workbook.getSheetAt(sheetIndex);
		return getCellValue(sheet, startRowIndex, propertyMap);
	}

	/**
	 * 根据属性名获取excel单元格值集合
	 *
	 * @param sheet sheet页签
	 * @param startRowIndex 开始数据值(非标题单元格),第一行从0开始
	 * @param propertyMap 字段标识属性名
	 * @return
	 */
	private static List<Map<String, Object>> getCellValue(Sheet sheet, int startRowIndex,
			Map<Integer, String> propertyMap) {
		int rowCount = sheet.getLastRowNum() + 1;
		List<Map<String, Object>> dataList = new ArrayList<>(rowCount);
		int end;
		for (int rowIndex = startRowIndex; rowIndex < rowCount; rowIndex++) {
			Row row = sheet.getRow(rowIndex);
			end = row == null ? 0 : row.getLastCellNum();
			Map<String, Object> cellMap = new HashMap<>(end);
			for (int i = 0; i < end; i++) {
				Object cellValue = "";
				// Columns with no mapped name or a blank name are skipped. If two columns share a
				// name, the right-hand column overwrites the left one's value in the row map.
				String propertyName = propertyMap.get(i);
				if (StringUtils.isBlank(propertyName)) {
					continue;
				}
				Cell cell = row.getCell(i);
				if (cell != null) {
					cellValue = getValue(cell);
				}
				cellMap.put(propertyName, cellValue);
			}
			// Every row from startRowIndex onward is added, even a missing one, so list position
			// equals rowIndex - startRowIndex. Example: with start 2, sheet row 5 sits at list
			// index 3.
			dataList.add(cellMap);
		}
		return dataList;
	}

	/**
	 * 判断是否能获取单元格
	 *
	 * @param workbook excel对象
	 * @param sheetIndex sheet页签索引值，第一页为0
	 * @param startRowIndex 开始数据值(非标题单元格),第一行从0开始
	 * @return
	 */
	private static boolean isGetCellValueAble(Workbook workbook, int sheetIndex, int startRowIndex) {
		// Example: a sheet whose last row number is 4 has rowCount 5, so a start row index of 5 or
		// more returns false before any data is read.
		int sheetCount = workbook.getNumberOfSheets();
		if (sheetCount <= sheetIndex) {
			return false;
		}
		Sheet sheet = workbook.getSheetAt(sheetIndex);
		int rowCount = sheet.getLastRowNum() + 1;
		if (rowCount <= startRowIndex) {
			return false;
		}
		return true;
	}

	/**
	 * 获取单元格值，针对单元格类型获取对应类型值
	 *
	 * @param cell
	 * @return
	 */
	private static Object getValue(Cell cell) {
		Object obj = null;
		// NUMERIC covers dates too, so dates come back as their Double serial number. ERROR yields
		// the Byte error code. BLANK, FORMULA and every other type fall through to null.
		switch (cell.getCellType()) {
			case BOOLEAN:
				obj = cell.getBooleanCellValue();
				break;
			case ERROR:
				obj = cell.getErrorCellValue();
				break;
			case NUMERIC:
				obj = cell.getNumericCellValue();
				break;
			case STRING:
				obj = cell.getStringCellValue();
				break;
			default:
				break;
		}
		return obj;
	}

	/**
	 * 根据数据标识属性获取导入模板数据
	 * 
	 * @param fileUrl
	 *            导入模板所在文件路径
	 * @param fileName
	 *            导入模板所在文件名，必须带后缀名，后缀名必须为excel文件默认后缀名，如:xlsx，文件后缀判断区分大小写
	 * @param sheetIndex
	 *            excel sheet 页下标
	 * @param titleRowIndex
	 *            标题行下标
	 * @return
	 * @throws IOException
	 */
	public static List<Map<String, Object>> getImportData(String fileUrl, String fileName, int sheetIndex,
			int titleRowIndex) throws IOException {
		if (StringUtils.isBlank(fileUrl) || StringUtils.isBlank(fileName)) {
			return Collections.emptyList();
		}
		// The workbook comes through the attachment service, so the case-sensitive suffix of
		// fileName decides the format.
		Workbook workbook = getImportWorkbook(fileUrl, fileName);
		if (workbook == null) {
			return Collections.emptyList();
		}
		if (!isGetCellValueAble(workbook, sheetIndex, titleRowIndex)) {
			return Collections.emptyList();
		}
		Sheet sheet = workbook.getSheetAt(sheetIndex);
		Row titleRow = sheet.getRow(titleRowIndex);
		// A missing title row gives an empty property map, so every following row yields an empty
		// map instead of the method returning early.
		Map<Integer, String> propertyMap = getTitlePropertyName(titleRow);
		// Data starts on the row directly below the titles.
		int valueIndex = titleRowIndex + 1;
		return getCellValue(sheet, valueIndex, propertyMap);
	}

	/**
	 * 根据数据标识属性获取导入模板数据
	 * 
	 * @param fileUrl
	 *            导入模板所在文件路径
	 * @param fileName
	 *            导入模板所在文件名，必须带后缀名，后缀名必须为excel文件默认后缀名，如:xlsx，文件后缀判断区分大小写
	 * @param sheetIndex
	 *            excel sheet 页下标
	 * @param titleRowIndex
	 *            标题行下标
	 * @return key ： 数据所在实体标识 , value : 数据集合
	 * @throws IOException
	 */
	public static Map<String, List<Map<String, Object>>> getImportDataMultiEntity(String fileUrl, String fileName, int sheetIndex,
			int titleRowIndex) throws IOException {
		// The entity row is read from titleRowIndex - 1, so a title row at index 0 has no entity
		// row above it, and an empty map is returned.
		if (titleRowIndex == 0) {
			return Collections.emptyMap();
		}
		if (StringUtils.isBlank(fileUrl) || StringUtils.isBlank(fileName)) {
			return Collections.emptyMap();
		}
		Workbook workbook = getImportWorkbook(fileUrl, fileName);
		if (workbook == null) {
			return Collections.emptyMap();
		}
		if (!isGetCellValueAble(workbook, sheetIndex, titleRowIndex)) {
			return Collections.emptyMap();
		}
		Sheet sheet = workbook.getSheetAt(sheetIndex);
		Row titleRow = sheet.getRow(titleRowIndex);
		Map<Integer, String> titleMap = getTitlePropertyName(titleRow);
		Row entityRow = sheet.getRow(titleRowIndex - 1);
		Map<String, EntityExcelModel> entityMap = getEntityIndex(entityRow, titleRow.getLastCellNum());
		// titleRowIndex, not the first data row, is passed on, because the private overload adds
		// one itself.
		return getCellValue(sheet, titleRowIndex, entityMap, titleMap);
	}

	/**
	 * 根据数据标识属性获取导入模板数据
	 * 
	 * @param sheet
	 *            excel sheet 页
	 * @param titleRowIndex
	 *            标题行下标
	 * @param entityMap
	 *            行所在实体
	 * @param propertyMap
	 *            单元格标识属性
	 * @return key ： 数据所在实体标识 , value : 数据集合
	 */
	private static Map<String, List<Map<String, Object>>> getCellValue(Sheet sheet, int titleRowIndex,
			Map<String, EntityExcelModel> entityMap, Map<Integer, String> propertyMap) {
		int valueRowIndex = titleRowIndex + 1;
		int rowCount = sheet.getLastRowNum() + 1;
		// One list per entity name. It is created when the first non-missing data row is visited,
		// so an entity can appear with an empty list when none of its rows are kept.
		Map<String, List<Map<String, Object>>> dataMap = new HashMap<>();
		for (int rowIndex = valueRowIndex; rowIndex < rowCount; rowIndex++) {
			Row row = sheet.getRow(rowIndex);
			// A missing row is blank throughout, so it is dropped like one.
			if (row == null) {
				continue;
			}
			boolean isNotAllCellBlank;
			List<Integer> dataIndexList;
			Map<String, Object> cellMap;
			String propertyName;
			Cell cell;
			Object cellValue;
			for (Map.Entry<String, EntityExcelModel> entry : entityMap.entrySet()) {
				isNotAllCellBlank = false;
				String entityName = entry.getKey();
				EntityExcelModel entityModel = entry.getValue();
				dataIndexList = entityModel.getFieldIndexList();
				List<Map<String, Object>> dataList = dataMap.get(entityName);
				if (dataList == null) {
					dataList = new ArrayList<>();
					dataMap.put(entityName, dataList);
				}
				cellMap = new HashMap<>(dataIndexList.size());
				// Each record carries its 0-based sheet row under KEY_ROW_INDEX, for example 5 for
				// the sixth sheet row.
				cellMap.put(KEY_ROW_INDEX, rowIndex);
				for (int index : dataIndexList) {
					cellValue = "";
					propertyName = propertyMap.get(index);
					if (StringUtils.isBlank(propertyName)) {
						continue;
					}
					cell = row.getCell(index);
					if (cell != null) {
						cellValue = getValue(cell);
					}
					// The flag becomes true at this entity's first non-blank header or entry value
					// and then stays true for the rest of the row.
					if (isNotAllCellBlank || StringUtils.isNotBlank(cellValue)) {
						isNotAllCellBlank = true;
					}
					cellMap.put(propertyName, cellValue);
				}
				List<EntityExcelModel> entityList = entityModel.getEntryEntityList();
				List<Map<String, Object>> entityValueList;
				List<Integer> entityIndexList;
				Map<String, Object> entityCellMap;
				String entryentityName;
				// Each entry entity adds exactly one map per row to a list stored in the header
				// map under the entry name, so one sheet row gives one header record with
				// single-element entry lists. Example: row 5 with billno "A1" and entry qty 3.0
				// adds {_key_row_index_=5, billno=A1, entry=[{qty=3.0}]} to the "bill" list.
				for (EntityExcelModel eachEntity : entityList) {
					entryentityName = eachEntity.getEntityName();
					entityValueList = (List<Map<String, Object>>) cellMap.get(entryentityName);
					if (entityValueList == null) {
						entityValueList = new ArrayList<>();
						cellMap.put(entryentityName, entityValueList);
					}
					entityIndexList = eachEntity.getFieldIndexList();
					entityCellMap = new HashMap<>(entityIndexList.size());
					for (int index : entityIndexList) {
						cellValue = "";
						propertyName = propertyMap.get(index);
						if (StringUtils.isBlank(propertyName)) {
							continue;
						}
						cell = row.getCell(index);
						if (cell != null) {
							cellValue = getValue(cell);
						}
						if (isNotAllCellBlank || StringUtils.isNotBlank(cellValue)) {
							isNotAllCellBlank = true;
						}
						entityCellMap.put(propertyName, cellValue);
					}
					entityValueList.add(entityCellMap);
				}
				// The record is kept only if some header or entry cell of this entity had a value,
				// so rows that fill only another entity's columns leave no empty record here.
				if (isNotAllCellBlank) {
					dataList.add(cellMap);
				}
			}
		}
		return dataMap;
	}

	/**
	 * 将 Row 中的单元格整体右移一列，在行的最起始位置腾出一个 cell
	 * 
	 * @param sheet
	 *            excel 表
	 * @param rowIndex
	 *            excel 行坐标，从 0开始
	 * @return 修改后的 row
	 */
	public static Row addCellAtStart(Sheet sheet, int rowIndex) {
		Row row = sheet.getRow(rowIndex);
		// col starts at the last used index. Walking right to left copies each cell before its own
		// slot is overwritten, while left to right would spread column 0 across the row. Example:
		// cells 0 to 2 are copied 2→3, then 1→2, then 0→1.
		int col = row.getLastCellNum() - 1;
		for (; col >= 0; col--) {
			Cell oldCell = row.getCell(col);
			// createCell replaces any cell at col + 1, so the target starts empty. For blank,
			// formula and other unlisted types, only the style and the comment are carried over.
			Cell newCell = row.createCell(col + 1);
			if (oldCell != null) {
				newCell.setCellStyle(oldCell.getCellStyle());
				newCell.setCellComment(oldCell.getCellComment());
				switch (oldCell.getCellType()) {
					case BOOLEAN:
						newCell.setCellValue(oldCell.getBooleanCellValue());
						break;
					case ERROR:
						newCell.setCellValue(oldCell.getErrorCellValue());
						break;
					case NUMERIC:
						newCell.setCellValue(oldCell.getNumericCellValue());
						break;
					case STRING:
						newCell.setCellValue(oldCell.getStringCellValue());
						break;
					default:
						break;
				}
			}
		}
		// Column 0 is not cleared and still holds its former cell.
		return row;
	}

	/**
	 * 判断两个 CellType 是否相等
	 * 
	 * @param cellType1 CellType 枚举类
	 * @param cellType2 CellType 枚举类
	 * @return
	 */
	public static boolean cellEqual(CellType cellType1, CellType cellType2) {
		return cellType1 == cellType2;
	}

	/**
	 * 判断是否相等
	 * 
	 * @param typeCode
	 *            单元格类型，如：Cell.CELL_TYPE_BLANK
	 * @param cellType
	 *            CellType 的枚举类
	 * @return
	 */
	public static boolean cellEqual(int typeCode, CellType cellType) {
		// Compares a numeric type code with the enum's code, so callers holding int codes can test
		// them against CellType values.
		return typeCode == cellType.getCode();
	}

	/**
	 * 获取 CellType 枚举类
	 * 
	 * @param cellType
	 * @return
	 */
	public static CellType getCellType(CellType cellType) {
		return cellType;
	}

	/**
	 * 根据 int 获取 CellType
	 * 
	 * @param cellType
	 * @return
	 */
	public static CellType getCellType(int cellType) {
		return CellType.forInt(cellType);
	}
	
	/*
	 * Excel安全校验
	 */
	public static InputStream excelSecurityVerification(InputStream in, String fileName) {
		String ext = "";
		// Unlike getWorkbook, this compares the extension ignoring case and also accepts "xlsm".
		// Names without a dot, or with another extension, get the original stream back unread and
		// unclosed.
		if (fileName != null && fileName.contains(".")) {			
			ext = fileName.substring(fileName.lastIndexOf('.') + 1);
			if(!ext.equalsIgnoreCase(EXCEL_XLS) && !ext.equalsIgnoreCase(EXCEL_XLSX) && !ext.equalsIgnoreCase(EXCEL_XLSM)) {
				return in;
			}
		} else {
			return in;
		}
		//将处理结果存放进内存
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		InputStream newInputStream = null;
		byte[] bytes = null;
		try {
			// The content is read into memory first, so it can still be returned if parsing fails.
			bytes = IOUtils.toByteArray(in);
			Workbook workbook = null;
			if(ext.equalsIgnoreCase(EXCEL_XLS)){
				workbook = new HSSFWorkbook(new ByteArrayInputStream(bytes));
                      
			}else if(ext.equalsIgnoreCase(EXCEL_XLSX) || ext.equalsIgnoreCase(EXCEL_XLSM)){
				workbook =  new XSSFWorkbook(new ByteArrayInputStream(bytes));
			}
			
			if(workbook != null) {														
				// Every sheet is rewritten first, and then the workbook is serialized once into
				// the in-memory buffer.
				for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
					Sheet sheetAt = workbook.getSheetAt(i);
					securityVerification(workbook, sheetAt);
				}
				workbook.write(outputStream);      
				//用处理结果生成新的输入流
				newInputStream = new ByteArrayInputStream(outputStream.toByteArray());
			}																	
        }catch (Exception ex) {
			// If parsing or writing fails, the error is logged and a stream over the original
			// content is returned instead of a rewritten copy; if even reading failed, the input
			// stream itself is returned.
			log.error(ex);
			//异常时返回原始内容的流
			return bytes == null ? in : new ByteArrayInputStream(bytes);
		}finally {
			// The original stream is closed on every path that entered the try. On success, or
			// when parsing fails after the read, callers read from a new byte-array stream
			// instead.
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(outputStream);
		}
		//返回处理后的流
		return newInputStream;
	}
	
	/*
	 * Excel 安全校验：以 = 或 @ 开头的单元格及公式单元格转为文本
	 */					
	public static boolean securityVerification(Workbook workbook, Sheet sheet) {                
		//没有行或者列直接返回true,使用getLastRowNum可能为0说明只有一行，所以0不适合在这做判断。
        if (sheet.getPhysicalNumberOfRows() == 0){
            // A sheet without physical rows has nothing to rewrite and reports true, the same as a
            // sheet with no matching cells.
            return true;
        }

        //Sheet不为空
        boolean verification = true;
        // One text style serves every rewritten cell of the sheet, so styles do not grow with cells.
        CellStyle cellStyle = null;
        int firstRow = sheet.getFirstRowNum();
        int lastRow = sheet.getLastRowNum();
        										
		//遍历行
        for (int i = firstRow; i <= lastRow; i++) {
            Row row = sheet.getRow(i);
            //不为空时才读取
            if(row != null) {
            	int firstColumn = row.getFirstCellNum();
                int lastColumn = row.getLastCellNum();
                //遍历列
                for (int j = firstColumn; j < lastColumn; j++) {
                    Cell cell = sheet.getRow(i).getCell(j);
                    if (cell != null) {
                    	//以 = 或者 @ 开头、或者单元格数据为公式(剩下的判断逻辑在if内)
                    	if(Pattern.compile("^[=@]").matcher(cell.toString()).find() || CellType.FORMULA == cell.getCellType()) {
                    		//单元格中真实内容
                    		String actualValue = cell.toString();
                    		//公式单元格在 xlsx 中取原始值
                    		if(CellType.FORMULA == cell.getCellType()) {
                    			// For xlsx formula cells, the raw cached value replaces the
                    			// formula text, so the cell keeps what was last calculated. For
                    			// xls formula cells, the text from toString is kept.
                    			if(cell instanceof XSSFCell) {
                    				//获取单元格真实内容
                    				actualValue = ((XSSFCell)cell).getRawValue();
                    			}
                    		}
                    		//设为文本格式并写回内容
                    		if (cellStyle == null) {
                    			// The style is created only when a first cell needs it, so a sheet
                    			// with no matching cell gains no style. "@" is Excel's text data
                    			// format.
                    			cellStyle = workbook.createCellStyle();
                    			DataFormat format = workbook.createDataFormat();
                    			cellStyle.setDataFormat(format.getFormat("@"));
                    		}
                    		cell.setCellStyle(cellStyle);
                    		cell.setCellValue(actualValue);
                    		// Setting the type to STRING after the value turns a former formula
                    		// cell into a plain string cell, so Excel shows its text instead of
                    		// evaluating it.
                    		cell.setCellType(CellType.STRING);
                    		if(verification) {verification = false;}
                    	}                    	
                    }
                }
            }            
        }
        return verification;
	}
}
