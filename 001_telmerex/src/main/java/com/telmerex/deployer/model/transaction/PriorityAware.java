/*
 * Lets a type report the priority used when it is undeployed.
 */
package com.telmerex.deployer.model.transaction;

public interface PriorityAware {
    int getUndeployPriority();

}
