/*
 * Decides whether values may cross from a sender point to a recipient point, and masks them when
 * they do. Each execute call rebuilds the channel map from cached channel records and checks that
 * the input's pipeline exists and is open. Strategies passed to register are kept in the shared
 * _config map under "custom", keyed by strategy key. When masking, a registered custom strategy
 * supplies its own mask string; otherwise a data-class strategy is used, rebuilt from cached
 * data-tag records by getDataClassImpl. The single-value path applies that strategy's
 * desensitization rule through PrivacyCenterServiceHelper, while the list path writes a mask
 * string into each element. register and getCustomStrategy are synchronized on the instance around
 * that shared map.
 */
package kd.bos.servicehelper.coross;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.facade.coross.ControlStrategy;
import kd.bos.facade.coross.ICrossTransferFacade;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.privacy.PrivacyCenterServiceHelper;

/**
 * 范围：交互中心-数据脱敏，跨境传输，
 * 跨境传输
 */
public class BaseCorossTransfer implements ICrossTransferFacade {
    /**
     * 初始化日志对象
     */
    private static final Log log = LogFactory.getLog(BaseCorossTransfer.class);

    /**
     * 跨境传输管道信息
     */
    private static final String TRANSBORDER_CHANNEL = "privacy_transchannel";
    /**
     * 跨境传输策略信息
     */
    private static final String TRANSBORDER_STRATEGY = "privacy_transrules";
    /**
     * 跨境传输数据分类信息
     */
    private static final String TRANSBORDER_DATATAG = "privacy_transdatatag";
    /**
     * 脱敏规则
     */
    private static final String DESEN_RULE = "privacy_desen_rules";

    /**
     * 初始化/重建时，传输通道信息
     */
    private static final String SOURCE_POINT = "sender";
    private static final String TARGET_POINT = "recipient";
    /**
     * Boolean field read from each channel record; it becomes the pipeline's open flag, which both
     * execute methods check before any masking.
     */
    private static final String IS_OPEN = "istransmission";

    /**
     * 初始化/重建时，跨境传输数据分类信息
     */
    private static final String MASK_STR_NUMBER = "desenrule.number";
    /**
     * Used as the mask rule in place of the rule number only when the rule type field reads "0".
     */
    private static final String MASK_STR_ID = "desenrule.id";
    private static final String MASK_Rule_Type = "desenrule.ruletype";
    /**
     * A mask rule equal to this text, like a blank one, makes getDesensitizeValue return the input
     * unchanged.
     */
    private static final String NO = "NO";
    private static final String NUMBER = "number";
    private static final String DATA_CLASS_CODE = "datalabel.number";
    private static final String BOS_SERVICEHELPER = "bos-servicehelper";
    /**
     * 私有配置信息
     */
    private Map<String, Map<String, ControlStrategy>> _config = new HashMap<>();

    /**
     * 从缓存获取跨境传输管道信息
     *
     * @return 管道信息
     */
    private Map<Object, DynamicObject> getPipelineChannel() {
        // Read anew on every getPipelineImpl call, so each execute sees the channel records
        // currently in the cache.
        return BusinessDataServiceHelper.loadFromCache(TRANSBORDER_CHANNEL, null);
    }

    /**
     * 从缓存获取跨境传输数据分类信息
     *
     * @return 策略信息
     */
    private Map<Object, DynamicObject> getPipelineStrategy() {
        // Read anew on every getDataClassImpl call, which happens once per register call and once
        // per global strategy lookup.
        return BusinessDataServiceHelper.loadFromCache(TRANSBORDER_DATATAG, null);
    }

    /**
     * 初始化管道信息：根据数据构造一个键值对的内存数据
     *
     * @return 管道集合
     */
    public Map<String, ControlStrategy> getPipelineImpl() {
        // Built fresh on each call and never stored, so nothing carries over between execute
        // calls.
        Map<String, ControlStrategy> pipeline = new HashMap<>();

        // 增加链路
        try (EntityTraceSpan span = EntityTracer.create("initChannel", "BaseCorossTransfer.initPipelineImpl")) {
            // 获取成员参数与相应的数据集合
            Map<Object, DynamicObject> pipelineChannel = getPipelineChannel();
            for (Map.Entry<Object, DynamicObject> channelEntry : pipelineChannel.entrySet()) {
                DynamicObject channel = channelEntry.getValue();

                // 生成管道的唯一码
                ControlStrategy pipelineStrategy = new ControlStrategy();
                DynamicObject sender = channel.getDynamicObject(SOURCE_POINT);
                DynamicObject recipient = channel.getDynamicObject(TARGET_POINT);
                // Channels missing either endpoint are skipped, so only channels with both a
                // sender and a recipient can match an input's pipeline key.
                if (sender == null || recipient == null) {
                    continue;
                }

                // Endpoints are stored by their number field, so the caller's source and target
                // points must carry the same numbers for the pipeline keys to match.
                pipelineStrategy.setSourcePoint(sender.getString(NUMBER));
                // If two channel records yield the same pipeline key, the one iterated later
                // replaces the earlier one in the map.
                pipelineStrategy.setTargetPoint(recipient.getString(NUMBER));
                // 管道是否启用
                pipelineStrategy.setIsOpen(channel.getBoolean(IS_OPEN));

                // 获取初始化的数据
                pipeline.put(pipelineStrategy.getPipelineKey(), pipelineStrategy);
            }

            // 日志打点
            if (span.isRealtime()) {
                // The built map is attached to the span only when the span reports realtime.
                span.addLocaleTag("pipeline", pipeline);
            }
        }

        // 返回最新的
        return pipeline;
    }

    /**
     * 获取数据分类策略信息
     *
     * @return 数据分类策略信息
     */
    public Map<String, ControlStrategy> getDataClassImpl() {
        // 实例化返回的数据
        Map<String, ControlStrategy> strategies = new HashMap<>(16);

        // 实例化运行的链路
        try (EntityTraceSpan span = EntityTracer.create("initStrateg", "BaseCorossTransfer.initDataClassImpl")) {
            // 获取成员参数与相应的数据集合
            Map<Object, DynamicObject> strategyMaps = getPipelineStrategy();
            for (Map.Entry<Object, DynamicObject> strategyEntry : strategyMaps.entrySet()) {
                DynamicObject strategy = strategyEntry.getValue();
                ControlStrategy controlStrategy = new ControlStrategy();

                // 脱敏规则
                String maskRule = strategy.getString(MASK_STR_NUMBER);
                // Rule type "0" switches the stored rule from the rule's number to its id; either
                // form is later passed unchanged to the privacy helper as the rule identifier.
                if ("0".equals(strategy.getString(MASK_Rule_Type))) {
                    maskRule = strategy.getString(MASK_STR_ID);
                }

                controlStrategy.setMaskRule(maskRule);
                // 对单个字段的策略
                controlStrategy.setCustom(false);
                // 控制类的策略
                controlStrategy.setCtrlType(ResManager.loadKDString("脱敏", "BaseCorossTransfer_0", BOS_SERVICEHELPER));
                // 数据分类编码
                controlStrategy.setDataClassCode(strategy.getString(NUMBER));

                // Keyed by data class number, so two tag records with the same number leave a
                // single entry, the one iterated last.
                strategies.put(controlStrategy.getDataClassCode(), controlStrategy);
            }

            if (span.isRealtime()) {
                span.addLocaleTag("strategies", strategies);
            }
        }

        return strategies;
    }

    /**
     * 重载策略信息
     */
    public void rebuild(String string) { }

    /**
     * 检查策略信息
     *
     * @param strategy -- 当前的策略
     * @return -- true or false
     */
    private static boolean dataCheck(ControlStrategy strategy) {
        // A strategy is accepted only when data class code, field name, data id and app id are all
        // non-null; empty strings still pass this check.
        if (strategy.getDataClassCode() == null || strategy.getFieldName() == null || strategy.getDataId() == null || strategy.getAppId() == null) {
            return false;
        }
        return true;
    }

    /**
     * 外部注册带脱敏需求的数据控制策略
     *
     * @param strategyList -- 字段控制策略集合
     * @throws Exception
     */
    public synchronized void register(List<ControlStrategy> strategyList) throws Exception {
        // get global strategy for strategy's mask string
        Map<String, ControlStrategy> global = getDataClassImpl();
        if (global == null) {
            throw new Exception(ResManager.loadKDString("数据初始化失败，中心规则加载失败。", "BaseCorossTransfer_3", BOS_SERVICEHELPER));
        }

        Map<String, ControlStrategy> result = null;

        // Strategies are checked and stored one at a time, so when a later one fails dataCheck,
        // the earlier ones in the same list stay registered.
        for (ControlStrategy strategy : strategyList) {
            // check data
            if (!dataCheck(strategy)) {
                throw new Exception(ResManager.loadKDString("数据控制策略有问题。", "BaseCorossTransfer_4", BOS_SERVICEHELPER));
            }

            // save data to _config
            if (_config.get("custom") == null) {
                // The "custom" map is created on the first registered strategy and then shared by
                // all later register calls and lookups.
                result = new HashMap<>();
                _config.put("custom", result);
                result.put(strategy.getKey(), strategy);
            } else {
                result = _config.get("custom");
                // Registering a strategy whose key is already present replaces the stored one.
                result.put(strategy.getKey(), strategy);
            }
        }
    }

    /**
     * 获取策略
     * @param inputStrategy -- 外部系统发过来的策略信息
     * @return 策略信息
     */
    private synchronized ControlStrategy getCustomStrategy(ControlStrategy inputStrategy) {
        // Returns null until register has stored at least one strategy, which sends both
        // convertValue forms down their no-custom paths.
        if (_config.get("custom") == null) {
            return null;
        }

        return _config.get("custom").get(inputStrategy.getKey());
    }

    /**
     * 通过数据分类，获取策略信息
     * @param dataClassCode -- 数据分类
     * @return 策略信息
     */
    private ControlStrategy getStrategy(String dataClassCode) {
        // get global strategy
        Map<String, ControlStrategy> global = getDataClassImpl();
        if (global == null) {
            return null;
        }

        // Each lookup rebuilds the full data-class map from the cache before reading one entry; an
        // unknown code yields null.
        return global.get(dataClassCode);
    }

    /**
     * 值转换
     *
     * @param inputStrategy -- 输入策略
     * @param fieldValues -- 字段值集合
     */
    private void convertValue(ControlStrategy inputStrategy, List<Object> fieldValues) {
        // Only the first element decides what happens. If it is a String, every element may be
        // masked. If it is an Integer, every element becomes 0. Any other type, an empty list or a
        // null list leaves the contents as they are.
        if (fieldValues != null && fieldValues.size() > 0) {
            Object value = fieldValues.get(0);
            if (value instanceof String) {
                // 获取当前的数据信息
                ControlStrategy strategy = getCustomStrategy(inputStrategy);
                // With no registered strategy for this input's key the list is left unchanged,
                // unlike the single-value form, which falls back to the input's own data class.
                if (strategy != null) {
                    // A custom strategy writes its own mask string into each element; otherwise
                    // its data class selects the global strategy whose mask string is written.
                    if (strategy.getCustom()) {
                        for (int i = 0; i < fieldValues.size(); i++) {
                            fieldValues.set(i, strategy.getMaskStr());
                        }
                    } else {
                        strategy = getStrategy(strategy.getDataClassCode());
                        if (strategy != null) {
                            for (int i = 0; i < fieldValues.size(); i++) {
                                fieldValues.set(i, strategy.getMaskStr());
                            }
                        }
                    }
                }
            }

            if (value instanceof Integer) {
                for (int i = 0; i < fieldValues.size(); i++) {
                    fieldValues.set(i, 0);
                }
            }
        }
    }

    /**
     * 值转换
     *
     * @param inputStrategy -- 输入策略
     * @param fieldValue -- 字段数据
     */
    private Object convertValue(ControlStrategy inputStrategy, Object fieldValue) {
        // Lookup order is the registered strategy first, then the global data-class strategy; the
        // value passes through unchanged if neither yields a strategy.
        ControlStrategy strategy = getCustomStrategy(inputStrategy);
        if (strategy != null) {
            if (strategy.getCustom()) {
                // A custom strategy returns its fixed mask string whatever the input value is.
                return strategy.getMaskStr();
            }
            // A registered strategy that is not custom contributes only its data class code; the
            // rule itself comes from the global map.
            strategy = getStrategy(strategy.getDataClassCode());
            if (strategy != null) {
                return getDesensitizeValue(strategy, fieldValue);
            }
        } else {
            // With nothing registered for this key, the input's own data class code picks the
            // global rule.
            strategy = getStrategy(inputStrategy.getDataClassCode());
            if (strategy != null) {
                return getDesensitizeValue(strategy, fieldValue);
            }
        }
        return fieldValue;
    }

    /**
     * 调用脱敏 helper，获取脱敏后的数据
     *
     * @param strategy 脱敏策略对象
     * @param fieldValue 字段值
     * @return 脱敏后的字段值
     */
    private Object getDesensitizeValue(ControlStrategy strategy, Object fieldValue) {
        String desenRuleId = strategy.getMaskRule();
        // A blank or "NO" rule means no masking; for example, rule "NO" with value "abc" returns
        // "abc".
        if (StringUtils.isBlank(desenRuleId) || NO.equals(desenRuleId)) {
            return fieldValue;
        }

        // The identifier is the rule number or the rule id, depending on the rule type read in
        // getDataClassImpl.
        return PrivacyCenterServiceHelper.getDesenValueByRule(desenRuleId, fieldValue);
    }

    /**
     * 执行
     *
     * @param inputStrategy -- 通道信息策略
     * @param fieldValue   -- 源字段对应的源字段值
     * @return -- 处理之后的值
     * @throws Exception -- 异常
     */
    @Override
    public Object execute(ControlStrategy inputStrategy, Object fieldValue) throws Exception {
        // A null strategy, a blank endpoint or identical endpoints mean no cross-border transfer,
        // so the value returns untouched before any cache is read.
        if (inputStrategy == null) {
            return fieldValue;
        }

        String sourcePoint = inputStrategy.getSourcePoint();
        String targetPoint = inputStrategy.getTargetPoint();
        if (StringUtils.isBlank(sourcePoint) || StringUtils.isBlank(targetPoint)) {
            return fieldValue;
        }

        if (inputStrategy.getSourcePoint().equals(inputStrategy.getTargetPoint())) {
            return fieldValue;
        }

        // 增加链路
        try (EntityTraceSpan span = EntityTracer.create("coross", "BaseCorossTransfer.execute")) {
            Map<String, ControlStrategy> pipeline = this.getPipelineImpl();
            // 如果数据为空，则无法传输
            if (pipeline == null || pipeline.isEmpty()) {
                // When no channels are defined at all, the transfer is blocked here, whereas the
                // list form of execute returns silently in the same case.
                throw new Exception(ResManager.loadKDString("传输通道未定义，不允许传输。", "BaseCorossTransfer_2", BOS_SERVICEHELPER));
            }

            // 查看是否包含传入的key信息
            if (!pipeline.containsKey(inputStrategy.getPipelineKey())) {
                // On an unknown pipeline key the input is tagged on the span, and both the channel
                // map and the input are logged as JSON, so the log holds both sides of the failed
                // match before the throw.
                if (span.isRealtime()) {
                    span.addLocaleTag("inputStrategy", inputStrategy);
                }
                log.warn("数据跨境传输失败。数据跨境传输初始化数据：{}；传入管道策略：{}",
                        SerializationUtils.toJsonString(pipeline), SerializationUtils.toJsonString(inputStrategy));

                throw new Exception(ResManager.loadKDString("传输通道未定义，不允许传输。", "BaseCorossTransfer_2", BOS_SERVICEHELPER));
            }

            ControlStrategy pipelineStrategy = pipeline.get(inputStrategy.getPipelineKey());
            // A channel that exists but is not open blocks every value on it, whatever the value's
            // data class.
            if (!pipelineStrategy.getIsOpen()) {
                // 通道未开启，不允许传输
                throw new Exception(ResManager.loadKDString("传输通道未开启，不允许传输该类数据。", "BaseCorossTransfer_1", BOS_SERVICEHELPER));
            }

            // The result may be the original object, a fixed mask string, or the privacy helper's
            // output.
            return this.convertValue(inputStrategy, fieldValue);
        }
    }

    /**
     * 初始化实例化管道信息
     * @throws Exception
     */
    public void initDataClassImpl() throws Exception {}

    /**
     * 初始化管道信息
     * @throws Exception
     */
    public void initPipelineImpl() throws Exception {}

    /**
     * 执行数据转换
     *
     * @param inputStrategy -- 当前业务的策略
     * @param fieldValues -- 字段值集合
     * @throws Exception -- 异常信息
     */
    public void execute(ControlStrategy inputStrategy, List<Object> fieldValues) throws Exception{
        // Same early exits as the single-value execute; in each of them the list is left
        // untouched.
        if (inputStrategy == null) {
            return;
        }

        String sourcePoint = inputStrategy.getSourcePoint();
        String targetPoint = inputStrategy.getTargetPoint();
        if (StringUtils.isBlank(sourcePoint) || StringUtils.isBlank(targetPoint)) {
            return;
        }

        if (inputStrategy.getSourcePoint().equals(inputStrategy.getTargetPoint())) {
            return;
        }

        Map<String, ControlStrategy> pipeline = this.getPipelineImpl();
        // 管道数据为空时不做处理
        if (pipeline == null || pipeline.isEmpty()) {
            // Unlike the single-value form, an empty channel map lets the list pass unmasked
            // instead of throwing.
            return;
        }

        // 查看是否包含传入的key信息
        if (!pipeline.containsKey(inputStrategy.getPipelineKey())) {
            // An unknown pipeline still throws here, but without the span tag and warning log that
            // the single-value form writes.
            throw new Exception(ResManager.loadKDString("传输通道未定义，不允许传输。", "BaseCorossTransfer_2", BOS_SERVICEHELPER));
        }

        ControlStrategy pipelineStrategy = pipeline.get(inputStrategy.getPipelineKey());
        if (!pipelineStrategy.getIsOpen()) {
            // 通道未开启，不允许传输
            throw new Exception(ResManager.loadKDString("传输通道未开启，不允许传输该类数据。", "BaseCorossTransfer_1", BOS_SERVICEHELPER));
        }

        // Masks the list in place; callers read the result from the same list they passed in.
        this.convertValue(inputStrategy, fieldValues);
    }
}
