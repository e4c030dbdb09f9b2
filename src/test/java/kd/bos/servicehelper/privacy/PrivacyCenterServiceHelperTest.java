/*
 * Tests the privacy helper against metadata and rules set up once for the whole class: a customer
 * entity with text, reference and entry fields, two masking rules saved as data rows, fields
 * registered for desensitisation under chosen operation types, one field registered for
 * encryption, and a form mapped to the entity. Each test turns the privacy center on or off and
 * picks the current user as it needs. The after-hook puts both back, so a test that never enables
 * the center sees it off. A third test password-protects Office workbooks by path and by stream.
 */
package kd.bos.servicehelper.privacy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.privacy.PrivacyDataCenterManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.privacy.DesensitizeField;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class PrivacyCenterServiceHelperTest {
    /**
     * The operation type most assertions use; phone is registered for it and for form, while tel
     * and the country number are registered only for it.
     */
    private static final String LIST = PrivacyCenterServiceHelper.OPERATETYPE_LIST;

    @BeforeClass
    public static void setUp() {
        // Each indented line gives a field name, its column and its type; country refers to
        // bd_country, and tel is nested under the contacts entry, which is what makes the paths
        // country.number and contacts.tel resolvable.
        EntityMetadataCache.define("entity i10_customer t_i10_customer\n  phone fphone text\n  email femail text\n"
                + "  idcard fidcard text\n  country fcountryid ref bd_country\n  entry contacts t_i10_contact\n    tel ftel text\n");
        // Keeps 3 leading and 4 trailing characters and masks the rest with stars: the 11
        // characters of 13812345678 become 138, four stars, 5678.
        saveRule("i10-phone", 3, 4, "*");
        // Keeps only the first character, so the two characters of CN become C#.
        saveRule("i10-country", 1, 0, "#");
        PrivacyDataCenterManager.addDesensitizeField("i10_customer", "phone", "i10-phone", LIST, PrivacyCenterServiceHelper.OPERATETYPE_FORM);
        PrivacyDataCenterManager.addDesensitizeField("i10_customer", "tel", "i10-phone", LIST);
        // Registered on the referenced entity, not on the customer, so the customer path
        // country.number is masked through its leaf field.
        PrivacyDataCenterManager.addDesensitizeField("bd_country", "number", "i10-country", LIST);
        // Only idcard is registered for encryption; phone stays unencrypted.
        PrivacyDataCenterManager.addEncryptField("i10_customer", "idcard");
        // Maps the form identifier to the customer entity, so value lookups by form name use the
        // entity's settings.
        FormMetadataCache.putFormConfig(new FormConfig("i10_customer_form", "i10_customer"));
    }

    /**
     * Saves one rule row; the number is the key that the field registrations in setUp refer to.
     */
    private static void saveRule(String number, int front, int end, String mask) {
        DynamicObject rule = BusinessDataServiceHelper.newDynamicObject("privacy_desen_rules");
        rule.set("number", number);
        rule.set("keepfront", front);
        rule.set("keepend", end);
        rule.set("maskchar", mask);
        SaveServiceHelper.save(new DynamicObject[]{rule});
    }

    /**
     * Property overloads of the helper take this metadata in place of an entity name and a field
     * name.
     */
    private static IDataEntityProperty prop(String name) {
        return EntityMetadataCache.getDataEntityType("i10_customer").findProperty(name);
    }

    /**
     * The enable switch and the current user outlive a single test, so both are reset here.
     */
    @After
    public void off() {
        PrivacyDataCenterManager.setEnable(false);
        RequestContext.get().setCurrUserId(0L);
    }

    /** A desensitised field comes back masked by its rule, in the operations it is set for, unless granted. */
    @Test
    public void desensitiseFields() {
        PrivacyDataCenterManager.setEnable(true);
        // This user has no plain-text grant yet, so the registered fields come back masked.
        RequestContext.get().setCurrUserId(910501L);
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("i10_customer");
        assertEquals("138****5678", PrivacyCenterServiceHelper.getDesensitizeValue("i10_customer", "phone", "zh_CN", LIST, row, "13812345678"));
        // The number of stars follows the value's length: 13900000000 gives four, and the
        // 10-character 0108883456 gives three.
        assertEquals("139****0000", PrivacyCenterServiceHelper.getDesensitizeValue(prop("phone"), "zh_CN", LIST, row, "13900000000"));
        // a form identifier is resolved to its entity
        assertEquals("010***3456", PrivacyCenterServiceHelper.getDesensitizeValue("i10_customer_form", "phone", "zh_CN", LIST, row, "0108883456"));
        // not in the operation types it is set for, or not a desensitised field: the value as it is
        assertEquals("13812345678", PrivacyCenterServiceHelper.getDesensitizeValue("i10_customer", "phone", "zh_CN", "EXPORT", row, "13812345678"));
        // Email has no desensitisation registration, so it is returned unchanged.
        assertEquals("a@b.c", PrivacyCenterServiceHelper.getDesensitizeValue("i10_customer", "email", "zh_CN", LIST, row, "a@b.c"));
        // a reference path is masked when its leaf field is desensitised
        assertEquals("C#", PrivacyCenterServiceHelper.getDesensitizeValue("i10_customer", "country.number", "zh_CN", LIST, row, "CN"));
        // and an entry path when its field is
        assertEquals("021****4567", PrivacyCenterServiceHelper.getDesensitizeValue("i10_customer", "contacts.tel", "zh_CN", LIST, row, "02161234567"));
        assertEquals("DESENSITIZE", PrivacyCenterServiceHelper.getDesensitizeStrategy(prop("phone"), LIST, row));

        // A setting with no entity name; its slot in the batch result is null rather than false.
        DesensitizeField blank = new DesensitizeField(null, "phone");
        DesensitizeField email = new DesensitizeField("i10_customer", "email");
        DesensitizeField exported = new DesensitizeField("i10_customer", "phone");
        exported.setOperateType("EXPORT");
        // In order: phone under the default type is masked (true), the blank setting gets no
        // answer (null), email is not registered (false), and phone under EXPORT is not registered
        // for that type (false).
        assertArrayEquals(new Boolean[]{true, null, false, false}, PrivacyCenterServiceHelper.getBatchDesensitizeField(
                Arrays.asList(new DesensitizeField("i10_customer", "phone"), blank, email, exported)));

        // a user granted plain text sees the value; the setting itself still marks the field
        PrivacyDataCenterManager.getPermissionService().grantPlaintext(910501L, "i10_customer", "phone");
        // The grant lasts for the rest of the run, because the after-hook clears only the switch
        // and the user. The WithoutPerm calls below ignore it and still report the field and mask
        // it.
        assertEquals("13812345678", PrivacyCenterServiceHelper.getDesensitizeValue("i10_customer", "phone", "zh_CN", LIST, row, "13812345678"));
        assertTrue(PrivacyCenterServiceHelper.isDesensitizeFieldWithoutPerm(prop("phone"), "zh_CN", LIST, row));
        assertEquals("138****5678", PrivacyCenterServiceHelper.getDesensitizeValueWithoutPerm(prop("phone"), "zh_CN", LIST, row, "13812345678"));
    }

    /** With the privacy center off nothing is masked; encrypted fields need a decrypt grant. */
    @Test
    public void disabledCenterAndDecryptPermission() {
        // The center is off here, so even phone is treated as plain text; a null row is accepted.
        assertEquals("PLAINTEXT", PrivacyCenterServiceHelper.getDesensitizeStrategy(prop("phone"), LIST, null));
        assertFalse(PrivacyCenterServiceHelper.isDesensitizeField("i10_customer", "phone", "zh_CN", LIST, null));
        assertEquals("13812345678", PrivacyCenterServiceHelper.getDesensitizeValue("i10_customer", "phone", "zh_CN", LIST, null, "13812345678"));

        // The encryption registration is reported while the center is off.
        assertTrue(PrivacyCenterServiceHelper.isEncryptField(prop("idcard")));
        assertFalse(PrivacyCenterServiceHelper.isEncryptField(prop("phone")));
        // This user has no decrypt grant, so the check must throw the privacy error code.
        RequestContext.get().setCurrUserId(910502L);
        try {
            PrivacyCenterServiceHelper.checkDecryptPermission(prop("idcard"), LIST, "web");
            // Reached only if the check returned without throwing.
            fail();
        } catch (KDException e) {
            assertEquals(PrivacyCenterServiceHelper.ERRORCODE_PRIVACY, e.getErrorCode());
        }
        PrivacyDataCenterManager.getPermissionService().grantDecrypt(910502L, "i10_customer", "idcard");
        // Passes by returning normally once the grant exists.
        PrivacyCenterServiceHelper.checkDecryptPermission(prop("idcard"), LIST, "web");
    }

    /** An Office file is protected by a password and opens again only with it. */
    @Test
    public void passwordProtectWorkbook() throws Exception {
        File file = File.createTempFile("i10-", ".xlsx");
        file.deleteOnExit();
        // Writes an unprotected two-row workbook for the path overload to lock.
        try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            wb.createSheet("pay").createRow(0).createCell(0).setCellValue("salary 1000");
            wb.getSheetAt(0).createRow(1).createCell(0).setCellValue("bonus 200");
            wb.write(out);
        }
        // Protects the workbook in place at the same path, so the reopen below must supply the
        // password.
        PrivacyCenterServiceHelper.buildEncryptDoc(file.getPath(), "s3cret");
        try (Workbook wb = WorkbookFactory.create(file, "s3cret", true)) {
            assertEquals("bonus 200", wb.getSheet("pay").getRow(1).getCell(0).getStringCellValue());
        }
        try {
            // Opening with the wrong password throws; reaching fail means the protection did not
            // take.
            WorkbookFactory.create(file, "wrong", true).close();
            fail();
        } catch (EncryptedDocumentException expected) {
            // the wrong password does not open it
        }

        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            wb.createSheet("s").createRow(0).createCell(0).setCellValue(42);
            wb.write(plain);
        }
        ByteArrayOutputStream locked = new ByteArrayOutputStream();
        // The stream overload reads the plain package and writes the protected one to a separate
        // output.
        PrivacyCenterServiceHelper.buildEncryptDoc(new ByteArrayInputStream(plain.toByteArray()), locked, "pw2");
        try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(locked.toByteArray()), "pw2")) {
            // The numeric cell reads back as a double; a delta of 0 requires an exact match.
            assertEquals(42.0, wb.getSheet("s").getRow(0).getCell(0).getNumericCellValue(), 0);
        }

        // a file or stream that is no Office package fails, instead of passing for protected
        Files.write(file.toPath(), "plain text".getBytes("UTF-8"));
        try {
            // Text that is not an Office package makes the path overload throw IOException and
            // leaves the file's bytes as they were.
            PrivacyCenterServiceHelper.buildEncryptDoc(file.getPath(), "s3cret");
            fail();
        } catch (IOException expected) {
            assertEquals("plain text", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        }
        try {
            // The stream overload signals the same input with KDException instead of IOException.
            PrivacyCenterServiceHelper.buildEncryptDoc(new ByteArrayInputStream("plain".getBytes("UTF-8")),
                    new ByteArrayOutputStream(), "pw2");
            fail();
        } catch (KDException expected) {
            // the stream overload reports it too
        }
    }
}
