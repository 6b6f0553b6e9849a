/*
 * Manages platform plugins packaged as jars that carry a plugin.json descriptor, kept as
 * CORE_PLUGIN records. An upload runs addPluginPacket, which unzips, checks and stores the record.
 * installPlugin then adds the jar's lib jars, registers the jar and calls install and init on each
 * @Plugin bean. At startup init reloads installed plugins through iniPlugin, and unInstallPlugin
 * reverses install and deletes the record. Every entry path first runs verifyPlugin(File), which
 * reads the descriptor and checks it against the running database, OS, platform version and an
 * optional script, and needReboot is shared in-memory state that blocks further installs and
 * uninstalls until a restart.
 */
package com.ralmedex.z1.core.plugs.impl;

import com.alibaba.fastjson.JSON;
import com.ralmedex.z1.core.annotation.Plugin;
import com.ralmedex.z1.core.base.BaseServiceImpl;
import com.ralmedex.z1.core.base.ManagerService;
import com.ralmedex.z1.core.base.RetVo;
import com.ralmedex.z1.core.common.service.CoreSystemInitService;
import com.ralmedex.z1.core.context.Context;
import com.ralmedex.z1.core.framework.DynamicDeployBeans;
import com.ralmedex.z1.core.plugs.Plug;
import com.ralmedex.z1.core.plugs.PlugService;
import com.ralmedex.z1.core.plugs.entity.CORE_PLUGIN;
import com.ralmedex.z1.core.plugs.mapper.CORE_PLUGINMapper;
import com.ralmedex.z1.core.util.ClassUtil;
import com.ralmedex.z1.core.util.FileUitls;
import com.ralmedex.z1.core.util.JarUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 功能描述：平台插件管理器
 * </p>
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class PlugServiceImpl extends BaseServiceImpl<CORE_PLUGIN>  implements ManagerService, PlugService {
    private static Logger log = LoggerFactory.getLogger(PlugServiceImpl.class);
    @Autowired
    CORE_PLUGINMapper cORE_PLUGINMapper;
    /**
     * Relative to the web root; it is stored as-is in CHAJLJ and resolved with
     * FileUitls.getRealPath when a jar is loaded or a packet is unpacked.
     */
    private static final String PLUGIN_DIR = "WEB-INF/plugins";// 插件上下文位置
    /**
     * The leading slash is needed because verifyJar appends this straight after the "!" of a jar
     * URL.
     */
    private static final String PLUGIN_JSON_FILE = "/plugin.json";
    /**
     * Held on this singleton bean only, so it is lost on restart. Once set by an install or
     * uninstall of a plugin whose SHIFAZCQ is 1, both installPlugin and unInstallPlugin refuse to
     * run.
     */
    private Boolean needReboot = false;// 是否需要重启服务

    @Autowired
    CoreSystemInitService coreSystemInitService;

    /**
     * 加载本地所有插件
     */
    @Override
    public void init() {
        log.info("插件管理初始化...");
        loadAllPlugin();
    }

    @Override
    public void unInit() {
        log.info("插件管理反初始化...");
    }

    protected void loadAllPlugin() {
        // Skipped entirely before platform setup, when the plugin table may not be usable.
        if (coreSystemInitService.isSystemInit()) {
            List<CORE_PLUGIN> plugins = cORE_PLUGINMapper.selectAll();
            for (CORE_PLUGIN plugin : plugins) {
                try {
                    // Only records marked installed (SHIFAZ 1) are loaded; null counts as not
                    // installed.
                    if (plugin.getSHIFAZ() != null && plugin.getSHIFAZ().shortValue() == 1) {
                        String path = FileUitls.getRealPath(plugin.getCHAJLJ());
                        if (FileUitls.fileExists(path)) {
                            log.info("加载【" + plugin.getCHAJMC() + "】" + path + "...");
                            iniPlugin(path);
                            log.info("加载【" + plugin.getCHAJMC() + "】完毕");
                        } else {
                            log.info("插件【" + plugin.getCHAJMC() + "】不存在，忽略加载");
                        }
                    } else {
                        log.info("插件【" + plugin.getCHAJMC() + "】未安装或不存在，忽略加载");
                    }
                } catch (Exception e) {
                    log.error("加载插件【" + plugin.getCHAJMC() + "】失败" + e.getMessage(), e);
                }
            }
        } else {
            log.info("平台未初始化，忽略加载所有插件");
        }
    }

    public void unInstallPlugin(String pluginId) throws Exception {
        if (getNeedReboot()) throw new Exception("需要重启服务后继续安装");
        CORE_PLUGIN plugin = cORE_PLUGINMapper.selectByPrimaryKey(pluginId);
        if (plugin == null) {
            throw new Exception("不存在的插件id或者错误的插件id");
        }

        if (plugin.getSHIFAZ() != null && plugin.getSHIFAZ().shortValue() == 1) {
            Plug plug = null;
            String jarPath = FileUitls.getRealPath(plugin.getCHAJLJ());
            // 查找插件类，依次反初始化并卸载
            List<Class> pluginServiceImpls = ClassUtil.getAnnotationClass(jarPath, Plugin.class);
            // Throwing here happens before deleteByPrimaryKey, so an installed plugin without
            // annotated classes keeps its record.
            if (pluginServiceImpls.size() > 0) {
                for (Class clz : pluginServiceImpls) {
                    plug = (Plug) Context.getInstance().getBean(clz);
                    if (plug != null) {
                        log.info("反初始化插件【" + plugin.getCHAJMC() + "】...");
                        plug.unInit();
                        log.info("卸载插件【" + plugin.getCHAJMC() + "】...");
                        plug.unInstall();
                    }
                }
            } else {
                throw new Exception("插件【" + plugin.getCHAJMC() + "】失败：未找到标注有注解【@Plugin】类");
            }
        }

        cORE_PLUGINMapper.deleteByPrimaryKey(pluginId);

        if (plugin != null) {
            // Taken from the record read before the delete, so the reboot flag still reflects the
            // removed plugin.
            if (plugin.getSHIFAZCQ() != null && plugin.getSHIFAZCQ().shortValue() == 1) {
                setNeedReboot(true);
            }
        }
    }

    /**
     * 初始化
     *
     * @param jarPath
     * @throws Exception
     */
    public CORE_PLUGIN iniPlugin(String jarPath) throws Exception {
        //加载插件jar
        File jarFile = new File(jarPath);
        CORE_PLUGIN plugin = verifyPlugin(jarFile);
        //2、注册
        DynamicDeployBeans deploy = new DynamicDeployBeans();
        deploy.registerJar(jarPath);

        // 加载插件list，进行初始化依赖注入
        List<Class> pluginServiceImpls = ClassUtil.getAnnotationClass(jarPath, Plugin.class);
        if (pluginServiceImpls.size() > 0) {
            Plug plug = null;
            for (Class clz : pluginServiceImpls) {
                // Annotated classes without a bean in the context return null here and are
                // skipped.
                plug = (Plug) Context.getInstance().getBean(clz);
                if (plug != null) {
                    log.info("初始化插件【" + plugin.getCHAJMC() + "】...");
                    plug.init();
                }
            }
        } else {
            throw new Exception("插件【" + plugin.getCHAJMC() + "】失败：未找到标注有注解【@Plugin】类");
        }
        return plugin;
    }

    /**
     * Order matters: the descriptor check supplies SHIFAZ from the database, lib jars are added
     * before the plugin jar is registered so its classes can resolve them, and install runs before
     * init on each bean.
     */
    public void installPlugin(String jarPath) throws Exception {
        //加载插件jar
        File jarFile = new File(jarPath);
        CORE_PLUGIN plugin = verifyPlugin(jarFile);
        if (plugin.getSHIFAZ() != null && 1 == plugin.getSHIFAZ().shortValue()) {
            throw new Exception("插件已经安装，不允许重复安装");
        }
        // 需要重启服务,并且没有重启继续安装时
        if (getNeedReboot()) {
            throw new Exception("需要重启服务后继续安装");
        }
        //加入依赖
        addLibs(jarFile);
        //2、注册
        DynamicDeployBeans deploy = new DynamicDeployBeans();
        deploy.registerJar(jarPath);

        // 加载插件list，进行初始化依赖注入
        List<Class> classes = ClassUtil.getAnnotationClass(jarPath, Plugin.class);
        try {
            //分别处理
            for (Class clz : classes) {
                Plug plug = (Plug) Context.getInstance().getBean(clz);
                if (plug != null) {
                    log.info("安装插件【" + plugin.getCHAJMC() + "】...");
                    plug.install();
                    log.info("初始化插件【" + plugin.getCHAJMC() + "】...");
                    plug.init();
                }
            }
            //表示安装成功
            plugin.setSHIFAZ((short) 1);
            // Set before the record is saved, so a later install or uninstall in this run is
            // refused even if saving fails.
            if (plugin.getSHIFAZCQ() != null && plugin.getSHIFAZCQ().shortValue() == 1) {
                setNeedReboot(true);
            }
            // Goes through the context bean rather than this, so the call passes through the
            // Spring-managed instance.
            PlugServiceImpl pluginService = Context.getInstance().getBean(PlugServiceImpl.class);
            pluginService.modify(plugin);
        } catch (NoUniqueBeanDefinitionException e) {
            throw new Exception("安装出现异常，重启服务后继续");
        }
    }

    /**
     * 加入所有插件jar目录下lib下的jar
     *
     * @param jarFile
     * @throws Exception
     */
    private void addLibs(File jarFile) throws Exception {
        // For WEB-INF/plugins/foo/foo.jar this scans WEB-INF/plugins/foo/lib for .jar files.
        String libPath = jarFile.getParent() + "/lib";
        List<File> files = FileUitls.getFiles(libPath, ".jar");
        for (File jar : files) {
            DynamicDeployBeans.addJarToClassPath(jar.getPath());
        }
    }

    /**
     * Rechecks the descriptor and versions, then stores the record with CHAJLJ set to
     * PLUGIN_DIR/name/name.jar, e.g. WEB-INF/plugins/foo/foo.jar for foo.jar. It inserts when RWID
     * is new and otherwise overwrites the existing record.
     */
    public CORE_PLUGIN addPlugin(File jarFile) throws Exception {
        //校验
        CORE_PLUGIN plugin = verifyPlugin(jarFile);
        verifyExistsPlugin(plugin);
        plugin.setCHAJLJ(PLUGIN_DIR + "/" + FileUitls.extractFileNameWithNoExt(jarFile.getPath()) + "/" + FileUitls.extractFileNameWithExt(jarFile.getPath()));
        PlugServiceImpl pluginService = Context.getInstance().getBean(PlugServiceImpl.class);
        if (cORE_PLUGINMapper.selectByPrimaryKey(plugin.getRWID()) == null) {
            pluginService.addEntity(plugin);
        } else {
            //未安装的旧版本记录由新版本替换
            pluginService.modify(plugin);
        }
        return plugin;
    }

    /**
     * Checks that the three required descriptor fields are not blank, where whitespace-only counts
     * as blank.
     */
    public void verifyPlugin(CORE_PLUGIN plugin) throws Exception {
        String msgPrefix = "插件【" + plugin.getCHAJMC() + "】内的" + PLUGIN_JSON_FILE + "文件内的";

        if (StringUtils.isBlank(plugin.getRWID())) {
            throw new Exception(msgPrefix + "【RWID】不允许为空");
        }

        if (StringUtils.isBlank(plugin.getCHAJMC())) {
            throw new Exception(msgPrefix + "【CHAJMC】不允许为空");
        }

        if (StringUtils.isBlank(plugin.getJIANJ())) {
            throw new Exception(msgPrefix + "【JIANJ】不允许为空");
        }
    }

    /**
     * For /up/foo.zip the archive must contain foo.jar at its root. It is first unzipped to the
     * app temp dir foo for checking, which is deleted afterwards, and only then unzipped into
     * WEB-INF/plugins/foo and recorded, so a failed check leaves the plugin dir untouched.
     */
    public void addPluginPacket(File zipfile) throws Exception {
        // 复制文件夹中插件包-用于验证，解压到临时目录
        String filePath = FileUitls.extractFileNamePath(zipfile.getPath());
        String jarFileName = FileUitls.extractFileNameWithNoExt(zipfile.getPath());
        String jarPath = filePath + "/" + jarFileName + ".jar";
        String plugDir = FileUitls.getRealPath(PLUGIN_DIR + "/" + FileUitls.extractFileNameWithNoExt(jarPath));
        String tempDir = FileUitls.getAppTempRealPath() + "/" + FileUitls.extractFileNameWithNoExt(jarPath);
        FileUitls.unZip(zipfile, tempDir);
        jarPath = tempDir + "/" + jarFileName + ".jar";
        File jarFile = new File(jarPath);
        //校验
        CORE_PLUGIN plugin = verifyPlugin(jarFile);
        verifyExistsPlugin(plugin);
        //再次解压
        FileUitls.deleteDirectory(tempDir);
        FileUitls.unZip(zipfile, plugDir);
        jarPath = plugDir + "/" + jarFileName + ".jar";
        jarFile = new File(jarPath);
        addPlugin(jarFile);
    }

    /**
     * Runs all checks against the jar's plugin.json and returns the parsed record. Later checks
     * see the descriptor fields plus the database's SHIFAZ.
     */
    public CORE_PLUGIN verifyPlugin(File jarFile) throws Exception {
        if (!jarFile.exists()) {
            throw new Exception("plugin 校验失败：文件不存在【" + jarFile.getPath() + "】");
        }

        CORE_PLUGIN plugin = verifyJar(jarFile.getPath());

        //校验插件包的内容，安装状态取已有的记录
        CORE_PLUGIN dbplugin = cORE_PLUGINMapper.selectByPrimaryKey(plugin.getRWID());
        if (dbplugin != null) {
            plugin.setSHIFAZ(dbplugin.getSHIFAZ());
        }

        verifyPlugin(plugin);
        verifyDB(plugin);
        verifyOS(plugin);
        verifyCore(plugin);

        verifyScript(plugin);

        return plugin;
    }

    /**
     * jar:file:/项目绝对路径!/plugin.json
     *
     * @param jarPath
     * @return
     * @throws Exception
     */
    private CORE_PLUGIN verifyJar(String jarPath) throws Exception {
        // For /opt/p/foo.jar this yields jar:file:/opt/p/foo.jar!/plugin.json.
        String jarFileFullPath = "jar:file:" + jarPath + "!" + PLUGIN_JSON_FILE;
        String json = "";
        try {
            json = JarUtils.readFileContext(jarFileFullPath, "UTF-8");
        } catch (Exception e) {
            throw new Exception("插件包不合法缺少【" + PLUGIN_JSON_FILE + "】文件  ：" + e.getMessage());
        }
        // Fastjson returns null for empty or null text, which is reported as a bad format.
        CORE_PLUGIN plugin = JSON.parseObject(json, CORE_PLUGIN.class);// 解析插件plugin.json文件
        if (plugin == null) {
            throw new Exception("插件包不合法:【" + jarFileFullPath + "】文件格式不正确");
        }
        return plugin;
    }

    /**
     * Passes only when no record exists for RWID, or when the record is not marked installed and
     * its version is lower than the package's. For example, stored 1.0 uninstalled with package
     * 1.1 passes, and stored 1.1 with package 1.1 throws.
     */
    private void verifyExistsPlugin(CORE_PLUGIN plugin) throws Exception {
        CORE_PLUGIN dbplugin = cORE_PLUGINMapper.selectByPrimaryKey(plugin.getRWID());
        if (dbplugin != null && dbplugin.getSHIFAZ() != null && dbplugin.getSHIFAZ().shortValue() == 1 && compareVersion(dbplugin.getBANB(), plugin.getBANB()) < 0) {
            throw new Exception("插件【" + dbplugin.getCHAJMC() + "】已经安装无法重复导入");
        } else if (dbplugin != null && compareVersion(dbplugin.getBANB(), plugin.getBANB()) >= 0) {
            throw new Exception("插件【" + dbplugin.getCHAJMC() + "】版本必须大于【" + dbplugin.getBANB() + "】");
        }
    }

    private void verifyDB(CORE_PLUGIN plugin) throws Exception {
        String dbtype = plugin.getYAOQSJK();// 数据库版本-要求
        // The descriptor value must equal the current database type, ignoring case.
        String db = Context.getInstance().utilService.getDBType();
        if (StringUtils.isNotBlank(dbtype)) {
            if (!dbtype.equalsIgnoreCase(db)) {
                throw new Exception("数据库安装限制：插件无法安装在数据库【" + db + "】之上");
            }
        }
    }

    private void verifyOS(CORE_PLUGIN plugin) throws Exception {
        String os = plugin.getYAOQCZXT();// 操作系统-要求
        String osName = System.getProperty("os.name");
        if (StringUtils.isNotBlank(os)) {
            // Substring match ignoring case, so a requirement of "linux" accepts os.name "Linux".
            if (!osName.toLowerCase().contains(os.toLowerCase())) {
                throw new Exception("操作系统安装限制：插件无法安装在操作系统【" + osName + "】之上，只能安装在【" + os + "】");
            }
        }
    }

    private void verifyCore(CORE_PLUGIN plugin) throws Exception {
        String coreVersion = plugin.getYAOQPT();// 平台版本-要求
        String currCoreVer = Context.getInstance().config.getVersion("CORE");
        if (StringUtils.isNotBlank(coreVersion)) {
            // Current version must be at least the required one: current 2.0.5 against required
            // 2.1 compares 0 to 1 in the second segment, gives -1 and throws.
            if (compareVersion(currCoreVer, coreVersion) < 0) {
                throw new Exception("平台安装限制：插件必须安装在最小平台版本【" + coreVersion + "】之上;当前版本是【" + currCoreVer + "】");
            }
        }
    }

    /**
     * 按点分隔的各段比较版本号，两段都是数字时按数值比较，如 1.10 大于 1.9
     */
    private static int compareVersion(String v1, String v2) {
        // Neither argument may be null, since split would throw NullPointerException.
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Missing segments count as "0", so "1.2" and "1.2.0" compare equal.
            String x = i < a.length ? a[i] : "0";
            String y = i < b.length ? b[i] : "0";
            // Mixed or non-numeric segments fall back to string order, e.g. "2a" before "2b";
            // numeric parsing can overflow long on very long digit runs.
            int c = StringUtils.isNumeric(x) && StringUtils.isNumeric(y) ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private void verifyScript(CORE_PLUGIN plugin) throws Exception {
        String script = plugin.getYAOQZDYJB();// 自定义计算脚本
        // The Groovy script is run with no variables.
        Map<String, Object> variables = new HashMap<>(16);
        if (StringUtils.isNotBlank(script)) {
            RetVo ret = Context.getInstance().scriptEngineService.evalGroovyScript(script, variables);
            // Only a Boolean true result passes; null, false or a string "true" all fail.
            if (!Boolean.TRUE.equals(ret.getObj())) {
                throw new Exception("安装限制：安装脚本校验未通过，无法安装插件");
            }
        }
    }

    public Boolean getNeedReboot() {
        return needReboot;
    }

    public void setNeedReboot(Boolean needReboot) {
        this.needReboot = needReboot;
    }
}
