/*
 * Fallback model settings as JSON strings, used when the server sends none.
 */
package cc.norsavio.lib.config;

/**
 * 服务端没有下发大模型配置时使用的默认值
 */
public class LlmConfig {
    /**
     * Only the outline entry carries a baseUrl key; the others give just platform and model.
     */
    public static final String OUTLINE_LLM_INFO = "{\"platform\":\"local\",\"model\":\"outline\",\"baseUrl\":\"https://api.app.example/llm/\"}";
    public static final String TEXT_LLM_INFO = "{\"platform\":\"local\",\"model\":\"text\"}";
    public static final String SUBJECT_LLM_INFO = "{\"platform\":\"local\",\"model\":\"subject\"}";
    public static final String DEFAULT_LLM_INFO = "{\"platform\":\"local\",\"model\":\"default\"}";
}
