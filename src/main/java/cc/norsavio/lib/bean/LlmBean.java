package cc.norsavio.lib.bean;

/**
 * One LLM setting of the project info (llm.outline / text / subject / language), stored as JSON
 * and read back with SharedUtils.getLlmBean. Fields added here are kept by both ways.
 */
public class LlmBean {
    private String platform;

    public String getPlatform() {
        return platform;
    }

    // 模型名, 生成接口地址(以 / 结尾)
    private String model;
    private String baseUrl;

    public String getModel() {
        return model;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
