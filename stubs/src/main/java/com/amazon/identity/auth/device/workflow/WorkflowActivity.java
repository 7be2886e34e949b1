// Stand-in for Login with Amazon's WorkflowActivity: present so the SDK's class check finds it.
package com.amazon.identity.auth.device.workflow;

public class WorkflowActivity {
}
