package com.ad4screen.sdk.service.modules.callbacks;

import com.ad4screen.sdk.internal.util.Callback;
import com.ad4screen.sdk.service.modules.callbacks.request.ModuleRequest;

/**
 * Provides callback implementations for all modules potentially impacted by a {@link com.ad4screen.sdk.service.modules.callbacks.request.ModuleRequest}.
 */
public final class ModuleCallbacks {

    /**
     * Interface implemented by each module relying on the module callbacks mechanism.
     */
    public interface ModuleVisitor {
        /**
         * Method called on each registered module to apply a request.
         *
         * @param request the request to apply
         * @see com.ad4screen.sdk.service.modules.callbacks.ModuleCallbacks.ApplyVisitor
         */
        void applyRequest(ModuleRequest request);

        /**
         * Method called on each registered module to reset it.
         *
         * @see com.ad4screen.sdk.service.modules.callbacks.ModuleCallbacks.ResetVisitor
         */
        void reset();
    }

    /**
     * Callback called on each module to apply a {@link com.ad4screen.sdk.service.modules.callbacks.request.ModuleRequest}.
     */
    public static final class ApplyVisitor implements Callback<ModuleVisitor> {

        /**
         * The same request instance is passed to every visited module, so a change one module
         * makes to it is seen by the modules visited after it.
         */
        private ModuleRequest request;

        public ApplyVisitor(ModuleRequest request) {
            this.request = request;
        }

        /**
         * Applies the request held by this visitor, so one ApplyVisitor can be reused across all
         * registered modules.
         */
        @Override
        public void call(final ModuleVisitor visitee) {
            visitee.applyRequest(request);
        }
    }

    /**
     * Callback called on each module to reset it.
     */
    public static final class ResetVisitor implements Callback<ModuleVisitor> {
        /**
         * Holds no state, so a single instance can be shared across every reset pass.
         */
        @Override
        public void call(ModuleVisitor visitee) {
            visitee.reset();
        }
    }
}
