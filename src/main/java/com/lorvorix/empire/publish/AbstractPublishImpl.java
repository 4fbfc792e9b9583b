/*
 * Common base for the publish channels; it adds nothing of its own.
 */
package com.lorvorix.empire.publish;

public abstract class AbstractPublishImpl implements IPublishChannel {
}
