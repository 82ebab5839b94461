package cc.norsavio.lib.bean;

/**
 * The user's collect of a template; only its presence is read.
 */
public class UserCollectBean {
}
