/*
 * Moves page, script and app metadata between the metadata store and a directory on disk chosen
 * per app. getPath reads a properties file named by the git.export system property to find that
 * directory, and the export methods write deploy files there through saveMetadata. The import
 * methods find matching files with getFiles and isFileExits, read them with getContent and deploy
 * them inside a database transaction that is rolled back on failure. Page import also consults
 * GitLockAppUtil when the dev_form_lock parameter is on, refusing forms locked by another user and
 * locking imported forms that have no lock row yet.
 */
package kd.bos.servicehelper.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;

/**
 * 导入导出操作util
 */
public class GitOperateUtil {
    private GitOperateUtil() { }
    private static final Log logger = LogFactory.getLog(GitOperateUtil.class);
    /**
     * Resource project name passed to ResManager for the localized messages.
     */
    private static final String BOS_SERVICEHELPER = "bos-servicehelper";


    /**
     * 导出页面信息
     */
    public static void exportFormMetadata(String formId,String path){
        try {
            // Any failure here, including one from saveMetadata, is logged and rethrown as
            // KDBizException with the same message.
            List<DeployFile> list = MetadataDao.getFormDeployFile(formId);
            if (!list.isEmpty()) {
                // Files after the first in other languages are not written.
                String fileContent = list.get(0).getFileContent();
                String fileName = list.get(0).getFileName();
                // 保存第一个部署文件
                saveMetadata(fileContent,fileName,path);
                // 简体中文的 dymx 文件
                for (int i = 1; i < list.size(); i++) {
                    if(list.get(i).getFileName().endsWith("zh_CN.dymx")){
                        saveMetadata(list.get(i).getFileContent(), list.get(i).getFileName(), path);
                    }
                }
            }
        } catch (Exception e) {
            logger.error(e);
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * 导出脚本文件信息
     */
    public static void exportScriptMetadata(String scriptId,String path){
        try {
            // Only the first deploy file of the script is written; an empty list writes nothing.
            List<DeployFile> scriptDeployFile = MetadataDao.getScriptDeployFile(new String[]{scriptId});
            if(!scriptDeployFile.isEmpty()){
                String scriptContent = scriptDeployFile.get(0).getFileContent();
                String scriptName = scriptDeployFile.get(0).getFileName();
                saveMetadata(scriptContent,scriptName,path);
            }
        } catch (Exception e) {
            logger.error(e);
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * 导出应用文件信息
     */
    public static void exportAppFile(String bizAppId,String path){
        try {
            // Follows the same pattern as form export: the first app deploy file plus any later
            // one ending in zh_CN.appx.
            List<DeployFile> appDeployFile = AppMetaServiceHelper.getAppDeployFile(bizAppId);
            if(!appDeployFile.isEmpty()){
                String fileContent = appDeployFile.get(0).getFileContent();
                String fileName = appDeployFile.get(0).getFileName();
                saveMetadata(fileContent,fileName,path);
                // 简体中文的 appx 文件
                for (int i = 1; i < appDeployFile.size(); i++) {
                    if(appDeployFile.get(i).getFileName().endsWith("zh_CN.appx")){
                        saveMetadata(appDeployFile.get(i).getFileContent(), appDeployFile.get(i).getFileName(), path);
                    }
                }
            }
        } catch (Exception e) {
            logger.error(e);
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * 获取导入导出的文件路径
     */
    public static String getPath(String bizAppId){
        // git.export names a properties file that maps app numbers to export roots. With no
        // property, no file, a file that cannot be read or no entry for the app, the result is
        // null. Otherwise it is the root plus "metadata", for example "/repo" becomes
        // "/repo/metadata".
        String path = System.getProperty("git.export");
        if(path == null || StringUtils.isBlank(path)){
            return null;
        }
        String bizNumber = BizAppServiceHelp.getAppNumByAppId(bizAppId);
        File file = new File(path);
        if(!file.exists()){
            return null;
        }
        // Reading through a UTF-8 reader lets values hold non-ASCII paths directly; both streams
        // close when the block ends.
        try(InputStream inputStream = new FileInputStream(file);
            InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)){
            Properties prop = new Properties();
            prop.load(reader);
            // The variable is reused: from here it holds the app's root directory instead of the
            // properties file path.
            path = prop.getProperty(bizNumber);
            if(StringUtils.isBlank(path)){
                return null;
            }
        } catch (IOException e) {
            logger.error(e.getMessage());
            return null;
        }
        return path+File.separator+"metadata";
    }

    /**
     * 保存文件
     */
    public static void saveMetadata(String fileContent,String fileName,String path){
        // Splitting the full path on the file name leaves the directory part, with its trailing
        // separator, as the first element; for "/repo/metadata" and "a.dym" that is
        // "/repo/metadata/".
        String fullPath = path+File.separator+fileName;
        String[] abovePath = fullPath.split(fileName);
        File file = new File(fullPath);
        File fileAbovePath = new File(abovePath[0]);
        // mkdirs creates every missing parent; its result is not checked, so a failure only shows
        // when the file is created or opened.
        if(!fileAbovePath.exists()){
            fileAbovePath.mkdirs();
        }
        if(!file.exists()){
            try {
                // A false result is only logged; writing is still attempted below.
                boolean created = file.createNewFile();
                if(!created ){
                    logger.info(ResManager.loadKDString("创建文件失败","GitOperateUtil_1",BOS_SERVICEHELPER));
                }
            } catch (IOException e) {
                logger.error(e);
                throw new KDBizException(e.getMessage());
            }
        }
        OutputStreamWriter writer  = null;
        try {
            // FileOutputStream without append truncates, so an existing file is replaced by the
            // new content.
            writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            writer.write(fileContent);
        } catch (IOException e) {
            logger.error(e);
            throw new KDBizException(e.getMessage());
        } finally {
            if(writer != null){
                try {
                    // A failure while closing is only logged, not thrown.
                    writer.close();
                } catch (IOException e) {
                    logger.error(e);
                }
            }
        }
    }

    /**
     * 导入应用信息
     */
    public static void importAppMetadata( String bizAppId){
        // The cloud id of the app is the deploy target for every app file.
        DynamicObject cloud = BizCloudServiceHelp.getBizCloudByAppID(bizAppId);
        String cloudId = cloud.getString("id");
        DynamicObject appObj = BusinessDataServiceHelper.loadSingle(bizAppId, "bos_devportal_bizapp", "id,type,name,masterid,number");
        String appNumber = appObj.getString("number");
        String path = getPath(bizAppId);
        // getFiles with ".app" also picks up names like "<number>.zh_CN.appx", while isFileExits
        // needs a name containing "<number>.app", so the import stops with "no file" unless that
        // main file exists.
        List<File> files = getFiles(path, appNumber, ".app");
        boolean exists = isFileExits(files, appNumber, ".app");
        if(!exists){
            throw new KDBizException("no file");
        }
        // All deploys and the runtime rebuild share one transaction; any exception marks it for
        // rollback before being rethrown, and close runs in every case.
        TXHandle tx = TX.required();
        try {
            for (File file : files) {
                String content = getContent(file);
                MetadataDao.deployAppMetadata(content,cloudId);
            }
            String type = appObj.getString("type");
            String masterId = appObj.getString("masterid");
            // For an app of type "2" with a master id, the runtime rebuild targets the master app
            // instead of this one.
            if(StringUtils.equals("2",type) && StringUtils.isNotBlank(masterId)){
                bizAppId = appObj.getString("masterid");
            }
            //        重建
            MetadataDao.rebuildRuntimeAppMetaById(bizAppId);
        } catch (Exception e) {
            tx.markRollback();
            logger.error(e);
            throw new KDBizException(e.getMessage());
        } finally {
            tx.close();
        }
    }
    /**
     * Each key of pages is the base name of a page's files in the export directory and each value
     * the business unit it is deployed under; all pages share the IMPORT_PAGE transaction, so one
     * failure rolls back every page.
     */
    public static void importPageMetadata(Map<String,String> pages, String bizAppId,AbstractFormPlugin plugin){
        Iterator<Map.Entry<String, String>> iterator = pages.entrySet().iterator();
        // Lock checks and automatic locking both run only when the dev_form_lock parameter is
        // true.
        boolean dev_form_lock = (boolean)GitPermissionUtil.getParameter("dev_form_lock");
        String userName = RequestContext.get().getUserName();
        boolean lockEnabled = true;
        if(!dev_form_lock){
            lockEnabled = false;
        }
        String path = getPath(bizAppId);
        String curRebuildFormId = null;
        TXHandle tx = TX.required("IMPORT_PAGE");
        try {
            while (iterator.hasNext()){
                Map.Entry<String, String> page = iterator.next();
                String pageId = page.getKey();
                String bizUnitId = page.getValue();
                List<File> files = getFiles(path, pageId, ".dym");
                boolean exists = isFileExits(files, pageId, ".dym");
                if(!exists){
                    throw new KDBizException("no file");
                }
                String content = null;
                String masterId = null;
                String formId = null;
                try {
                    for (File file : files) {
                        content = getContent(file);
                        // Only the file whose name ends in "dym" is deserialized; files ending in
                        // "dymx", such as zh_CN.dymx, are deployed as they are.
                        if (file.getName().endsWith("dym")) {
                            DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
                            serializer.setColloctionIgnorePKValue(true);
                            DeployMetadata deployNew = (DeployMetadata)serializer.deserializeFromString(content, null);
                            // Only the first design meta supplies the page number, developer flag
                            // and dev type.
                            DesignMeta meta = deployNew.getDesignMetas().get(0);
                            String isv = meta.getIsv();
                            String pageNumber = meta.getNumber();
                            // A lock held by another account stops the import; a lock held by the
                            // current user lets it proceed.
                            if(lockEnabled && GitLockAppUtil.isLockFormByNumber(pageNumber)){
                                String lockInfo = GitLockAppUtil.getLockInfo(pageNumber);
                                if(!StringUtils.equals(userName,lockInfo)){
                                    String info = String.format(ResManager.loadKDString("%1$s已经被%2$s加锁，不能导入。", "GitOperateUtil_6", BOS_SERVICEHELPER), pageNumber, lockInfo);
                                    throw new KDBizException(ResManager.loadKDString(info,"GitOperateUtil_4",BOS_SERVICEHELPER));
                                }
                            }
                            formId = deployNew.getId();
                            String type = meta.getDevType();
                            // For dev type "2" the runtime rebuild targets the master form;
                            // otherwise it targets the form itself.
                            if("2".equals(type)){
                                masterId = deployNew.getMasterId();
                                curRebuildFormId = masterId;
                            }else{
                                curRebuildFormId = formId;
                            }
                            // The developer flag check runs before this file is deployed, so a
                            // blank flag aborts the page.
                            if(StringUtils.isBlank(isv)){
                                throw new KDBizException(ResManager.loadKDString("当前导入页面开发商标识为空","GitOperateUtil_8",BOS_SERVICEHELPER));
                            }
                        }
                        MetadataDao.deployMetadata(content, bizUnitId, bizAppId);
                    }
                } catch (Exception e) {
                    logger.error(e);
                    throw new KDBizException(e.getMessage());
                }
                try {
                    // After deploying, the runtime metadata is rebuilt, then, when no lock row has
                    // the page key as form number, lockForm locks the deployed form id to the
                    // current user.
                    MetadataDao.rebuildRuntimeMetaById(curRebuildFormId);
                    if(lockEnabled && !GitLockAppUtil.isLockFormByNumber(pageId)){
                        GitLockAppUtil.lockForm(bizAppId,bizUnitId,formId,plugin);
                    }
                } catch (Exception e) {
                    logger.error(e);
                    throw new KDBizException(e.getMessage());
                }

            }
        } catch (Exception e) {
            tx.markRollback();
            throw new KDBizException(e.getMessage());
        }finally {
            tx.close();
        }
    }

    /**
     * Each key of scripts is a script file base name and each value its business unit; every
     * matching .ks file is deployed in one transaction, and a missing "<id>.ks" file aborts all of
     * them with "no file".
     */
    public static void importScriptMetadata(Map<String,String> scripts,String bizAppId){
        Iterator<Map.Entry<String, String>> iterator = scripts.entrySet().iterator();
        String path = getPath(bizAppId);
        TXHandle tx = TX.required();
        try {
            while (iterator.hasNext()){
                Map.Entry<String, String> script = iterator.next();
                String scriptId = script.getKey();
                List<File> files = getFiles(path, scriptId, ".ks");

                boolean exists = isFileExits(files, scriptId, ".ks");
                if(!exists){
                    throw new KDBizException("no file");
                }
                String bizUnitId = script.getValue();
                for (File file : files) {
                    String content = getContent(file);
                    MetadataDao.deployScript(content,bizUnitId,bizAppId);
                }

            }
        } catch (Exception e) {
            tx.markRollback();
            throw new KDBizException(e.getMessage());
        }finally {
            tx.close();
        }
    }
    public static String getContent(File file){
        String fileContent = "";
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized to the file length and each successful read decodes the whole
            // buffer as UTF-8; an empty file keeps the empty string because a read into a
            // zero-length buffer returns 0.
            Long length = file.length();
            byte[] bytes = new byte[length.intValue()];
            int count = 0;
            while ((count = in.read(bytes)) > 0) {
                fileContent = new String(bytes, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Open or read errors become KDBizException; close errors are only logged.
            throw new KDBizException(e.getMessage());
        }finally {
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                   logger.error(e);
                }
            }
        }
        return fileContent;
    }
    /**
     * 判断当前配置下是否含有文件
     */
    public static boolean isHaveFile(String bizAppId) {
        // True when the export directory has at least one entry of any kind, file or subdirectory;
        // no configured path, a missing directory or a listing error gives false.
        String path = getPath(bizAppId);
        if (path == null){
            return false;
        }
        File[] files;
        try {
            File file = new File(path);
            files = file.listFiles();
        }catch (Exception e){
            return false;
        }
        return files != null && files.length >= 1;
    }

    /**
     * Collects the plain files directly under path whose text before the first dot equals fileName
     * and whose name contains type anywhere. For "form1" and ".dym", "form1.dym" and
     * "form1.zh_CN.dymx" match but "form10.dym" does not. A missing or unlistable directory gives
     * an empty list; a null path makes the File constructor throw, which is rethrown as
     * KDBizException.
     */
    public static List<File> getFiles(String path, String fileName, String type){
        List<File> fileList = new ArrayList<>(2);
        try {
            File file = new File(path);
            File[] files = file.listFiles();
            if(files ==   null){
                return fileList;
            }
            for (File child : files) {
                if (!child.isDirectory()) {
                    String fName = child.getName();
                    String name = fName.split("\\.")[0];
                    if (name.equals(fileName) && fName.contains(type)) {
                        fileList.add(child);
                    }
                }
            }
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
        return fileList;
    }

    /**
     * True when any name contains the number followed by the type; for "form1" and ".dym" that
     * holds for "form1.dym" but not "form1.zh_CN.dymx", so the main file must be present.
     */
    public static boolean isFileExits(List<File> files, String number, String type){
        String fileName = String.format("%s%s", number, type);
        for (File file : files) {
            if(file.getName().contains(fileName)){
                return true;
            }
        }
        return false;
    }


}
