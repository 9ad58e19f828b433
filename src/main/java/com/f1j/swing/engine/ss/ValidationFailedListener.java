/*
 * Callback interface that receives a ValidationFailedEvent, whose action it may change.
 */
package com.f1j.swing.engine.ss;

import java.util.EventListener;

public interface ValidationFailedListener extends EventListener {
    void validationFailed(ValidationFailedEvent event);
}
