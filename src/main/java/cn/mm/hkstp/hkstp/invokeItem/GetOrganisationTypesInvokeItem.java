/*
 * Posts to "getOrganisationTypes" and parses the whole reply as a JSON array of OrganisationType
 * objects, with no check of the common result code.
 */
package cn.mm.hkstp.hkstp.invokeItem;

import cn.mm.hkstp.BaseInvokeItem;
import cn.mm.hkstp.hkstp.entity.OrganisationType;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class GetOrganisationTypesInvokeItem extends BaseInvokeItem<List<OrganisationType>> {

    @Override
    protected List<OrganisationType> parseResult(String context) {
        List<OrganisationType> list = JSON.parseArray(context, OrganisationType.class);
        return list;
    }

    public List<OrganisationType> getOutput(){
        return getResultObject();
    }


    public GetOrganisationTypesInvokeItem(){
        setRelativeUrl("getOrganisationTypes");
        // The body is a fixed one-character string, not JSON; no caller input is sent.
        setRequestBody("a");
        setMethod(Method.POST);
    }
}
