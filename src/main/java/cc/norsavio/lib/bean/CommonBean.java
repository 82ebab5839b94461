package cc.norsavio.lib.bean;

/**
 * Answer of exit: stateCode 0 (or 60009, token already expired) means logged out.
 */
public class CommonBean extends ResultBean<Object> {
}
