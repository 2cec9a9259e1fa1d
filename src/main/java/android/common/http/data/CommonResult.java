package android.common.http.data;

/**
 * The server's answer envelope {"success":..,"reCode":"..","context":..}. A nested context object
 * or array arrives here as its JSON text.
 */
public class CommonResult {
    private boolean success;
    private String reCode;
    private String context;

    public CommonResult() {
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getReCode() {
        return reCode;
    }

    public void setReCode(String reCode) {
        this.reCode = reCode;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
