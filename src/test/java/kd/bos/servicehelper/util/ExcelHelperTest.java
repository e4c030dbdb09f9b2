/*
 * Builds small workbooks with Apache POI in a temporary folder that the file service reads from,
 * then checks how ExcelHelper turns them into rows. Titles of the form "Label#key" supply the map
 * keys. A single-entity read returns one map per data row. A multi-entity read takes an entity row
 * above the title row and groups entry columns under the entry's key. The last test checks that
 * formula cells and text beginning with "=" or "@" are rewritten as text. The folder method must
 * run before any test, since each file is written into dir and read back by name.
 */
package kd.bos.servicehelper.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

/** Read an Excel import file laid in the attachment folder, and clean formula injection. */
public class ExcelHelperTest {

    /**
     * Temporary folder shared by all tests of the class; every workbook is written into it and
     * later looked up by its bare file name.
     */
    private static File dir;

    /**
     * Runs once before the tests and points fileservice.local.dir at a fresh temporary folder, so
     * the names passed to getImportData and getImportDataMultiEntity resolve inside it.
     */
    @BeforeClass
    public static void folder() throws Exception {
        dir = Files.createTempDirectory("excel11").toFile();
        System.setProperty("fileservice.local.dir", dir.getAbsolutePath());
    }

    /**
     * Writes one row: numbers become numeric cells stored as double, so 12 reads back as 12.0, and
     * any other value is cast to String, which throws ClassCastException for other types.
     */
    private static void row(Sheet sheet, int index, Object... values) {
        Row row = sheet.createRow(index);
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Number) {
                row.createCell(i).setCellValue(((Number) values[i]).doubleValue());
            } else {
                row.createCell(i).setCellValue((String) values[i]);
            }
        }
    }

    /**
     * Saves the workbook under dir and then closes it, so tests make their in-memory checks before
     * calling this.
     */
    private static void write(Workbook wb, String name) throws Exception {
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            wb.write(out);
        }
        wb.close();
    }

    @Test
    public void importDataOfOneEntityComesKeyedByTheTitlesProperty() throws Exception {
        // XSSFWorkbook writes the .xlsx format, matching the suffix of the name below.
        Workbook wb = new XSSFWorkbook();
        Sheet sheet = wb.createSheet();
        row(sheet, 0, "Number#number", "Name#name", "Qty#qty", "note");
        row(sheet, 1, "M-01", "Bolt", 12, "x");
        row(sheet, 2, "M-02", "Nut", 3.5, "y");
        write(wb, "one.xlsx");

        // The last two arguments are the sheet index and the title row index; every row after the
        // title row is read as data.
        List<Map<String, Object>> rows = ExcelHelper.getImportData("one.xlsx", "one.xlsx", 0, 0);
        assertEquals(2, rows.size());
        assertEquals("Bolt", rows.get(0).get("name"));
        // Numeric cells come back as Double, so the 12 written above compares as 12.0.
        assertEquals(12.0, rows.get(0).get("qty"));
        assertEquals("M-02", rows.get(1).get("number"));
        // the last title has no "#": its column is left out
        assertEquals(3, rows.get(1).size());

        // blank file name, a title row past the sheet, an unknown suffix: nothing is read
        assertTrue(ExcelHelper.getImportData("one.xlsx", " ", 0, 0).isEmpty());
        // Title row 5 lies past the last row, which is 2, so no title is found and nothing is
        // read.
        assertTrue(ExcelHelper.getImportData("one.xlsx", "one.xlsx", 0, 5).isEmpty());
        try (InputStream in = new FileInputStream(new File(dir, "one.xlsx"))) {
            // The suffix check is case-sensitive here: "one.XLSX" yields null rather than an
            // exception.
            assertNull(ExcelHelper.getWorkbook(in, "one.XLSX"));
        }
    }

    @Test
    public void multiEntityLayoutSplitsHeaderAndEntryColumnsAndDropsBlankRows() throws Exception {
        // HSSFWorkbook writes the .xls format, so both formats are covered across the tests.
        Workbook wb = new HSSFWorkbook();
        Sheet sheet = wb.createSheet();
        // Entity row: a key without a dot names the header entity, and "bd_material.entryentity"
        // names its entry; the assertions show that the blank cell after each title belongs to the
        // entity on its left.
        row(sheet, 0, "Material#bd_material", "", "Units#bd_material.entryentity", "");
        row(sheet, 1, "Number#number", "Name#name", "Unit#unit", "Rate#rate");
        row(sheet, 2, "M-01", "Bolt", "pcs", 1);
        row(sheet, 3, "", "", "box", 24);
        row(sheet, 4, "", "", "", "");
        write(wb, "multi.xls");

        // The title row is 1, directly under the entity row 0; the result maps each header entity
        // key to its list of rows.
        Map<String, List<Map<String, Object>>> data =
                ExcelHelper.getImportDataMultiEntity("multi.xls", "multi.xls", 0, 1);
        List<Map<String, Object>> rows = data.get("bd_material");
        // row 4 is blank throughout and is dropped; row 3 is kept for its entry cells
        assertEquals(2, rows.size());
        assertEquals("Bolt", rows.get(0).get("name"));
        // KEY_ROW_INDEX holds the sheet row number of each row, which is 2 for the first data row.
        assertEquals(2, rows.get(0).get(ExcelHelper.KEY_ROW_INDEX));
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> entry = (List<Map<String, Object>>) rows.get(1).get("entryentity");
        assertEquals("box", entry.get(0).get("unit"));
        assertEquals(24.0, entry.get(0).get("rate"));

        // the entity row sits above the title row, so a title row at 0 is refused
        assertTrue(ExcelHelper.getImportDataMultiEntity("multi.xls", "multi.xls", 0, 0).isEmpty());
    }

    @Test
    public void sparseSheetsAreReadToTheLastRowPastMissingRows() throws Exception {
        // Row 1 is never created, so the sheet holds three physical rows (0, 2 and 3) while its
        // last row index is 3.
        Workbook wb = new XSSFWorkbook();
        Sheet sheet = wb.createSheet();
        row(sheet, 0, "Number#number", "Name#name");
        row(sheet, 2, "M-01", "Bolt");
        row(sheet, 3, "M-02", "Nut");
        // row 1 is missing: its title is empty, and as data it gives an empty map
        assertTrue(ExcelHelper.getTitle(wb, 0, 1).isEmpty());
        // Reading from row 1 to the last row gives three maps, one each for rows 1, 2 and 3, keyed
        // by column index.
        List<Map<Integer, Object>> cells = ExcelHelper.getCellValue(wb, 0, 1);
        assertEquals(3, cells.size());
        assertTrue(cells.get(0).isEmpty());
        assertEquals("Nut", cells.get(2).get(1));
        // row 3 lies past the three rows the sheet holds, and is read all the same
        assertEquals("Nut", ExcelHelper.getCellValue(wb, 0, 3).get(0).get(1));
        // Written only after the checks above, because write closes the workbook.
        write(wb, "sparse.xlsx");
        List<Map<String, Object>> rows = ExcelHelper.getImportData("sparse.xlsx", "sparse.xlsx", 0, 0);
        // The missing row 1 still yields an entry, so three rows come back and the third is Nut.
        assertEquals(3, rows.size());
        assertEquals("Nut", rows.get(2).get("name"));

        Workbook multi = new HSSFWorkbook();
        sheet = multi.createSheet();
        row(sheet, 0, "Material#bd_material", "");
        row(sheet, 1, "Number#number", "Name#name");
        row(sheet, 3, "M-01", "Bolt");
        write(multi, "sparsemulti.xls");
        List<Map<String, Object>> entity = ExcelHelper
                .getImportDataMultiEntity("sparsemulti.xls", "sparsemulti.xls", 0, 1).get("bd_material");
        assertEquals(1, entity.size());
        // The missing row 2 produces nothing here, so the single row reports its sheet index, 3.
        assertEquals(3, entity.get(0).get(ExcelHelper.KEY_ROW_INDEX));
    }

    @Test
    public void securityVerificationTurnsFormulasAndLeadingEqualsIntoText() throws Exception {
        Workbook wb = new HSSFWorkbook();
        Sheet sheet = wb.createSheet();
        // Cells 0 and 1 are numbers, cell 2 begins with "=", cell 3 begins with "@", and cell 4 is
        // plain text.
        row(sheet, 0, 1, 2, "=cmd|' /C calc'!A0", "@SUM(A1)", "plain");
        // A real formula cell; after the check it must read back as the text of its formula.
        sheet.getRow(0).createCell(5).setCellFormula("SUM(A1:B1)");
        write(wb, "inject.xls");

        // Returns a new stream holding the rewritten workbook, which getWorkbook parses again
        // under the same name.
        InputStream cleaned = ExcelHelper.excelSecurityVerification(
                new FileInputStream(new File(dir, "inject.xls")), "inject.xls");
        Workbook back = ExcelHelper.getWorkbook(cleaned, "inject.xls");
        Row row = back.getSheetAt(0).getRow(0);
        assertEquals(CellType.STRING, row.getCell(5).getCellType());
        assertEquals("SUM(A1:B1)", row.getCell(5).getStringCellValue());
        // The text format "@" marks the risky strings as literal text, while plain text keeps
        // "General" and numbers keep their numeric type.
        assertEquals("@", row.getCell(2).getCellStyle().getDataFormatString());
        assertEquals("@", row.getCell(3).getCellStyle().getDataFormatString());
        assertEquals("General", row.getCell(4).getCellStyle().getDataFormatString());
        assertEquals(CellType.NUMERIC, row.getCell(0).getCellType());

        // a name that is no Excel file gives the stream back untouched
        InputStream other = new FileInputStream(new File(dir, "inject.xls"));
        // For a name without an Excel suffix the same stream instance comes back, and the caller
        // still closes it.
        assertTrue(other == ExcelHelper.excelSecurityVerification(other, "inject.csv"));
        other.close();

        // content that is no workbook comes back whole, still readable
        Files.write(new File(dir, "broken.xlsx").toPath(), "not a workbook".getBytes("UTF-8"));
        // Content that cannot be parsed falls back to the original bytes instead of throwing.
        InputStream broken = ExcelHelper.excelSecurityVerification(
                new FileInputStream(new File(dir, "broken.xlsx")), "broken.xlsx");
        assertEquals("not a workbook", IOUtils.toString(broken, "UTF-8"));

        // thousands of rewritten cells share one style, below the xls limit of 4000
        Workbook many = new HSSFWorkbook();
        sheet = many.createSheet();
        // 41 rows of 100 cells make 4100 rewritten cells, more than the 4000 styles an .xls file
        // allows, so giving each cell its own style would fail.
        for (int r = 0; r < 41; r++) {
            row = sheet.createRow(r);
            for (int c = 0; c < 100; c++) {
                row.createCell(c).setCellValue("=A" + c);
            }
        }
        // The check rewrites the workbook in place and returns false for this sheet; the style
        // count afterwards shows that one shared style was reused.
        assertFalse(ExcelHelper.securityVerification(many, sheet));
        assertTrue(many.getNumCellStyles() < 100);
    }
}
