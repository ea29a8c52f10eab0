package com.oblania.lzEducationApp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oblania.lzEducationApp.bean.BaseBean;
import com.oblania.lzEducationApp.bean.HomeGroupListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The envelopes the server can send, as JsonUtils.getJsonList reads them. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void arrayIsBoundElementByElement() throws Exception {
        Object[] r = JsonUtils.getJsonList("{\"code\":200,\"data\":[{\"gid\":\"1\",\"name\":\"一班\"},{\"gid\":\"2\"}],\"msg\":\"ok\"}", HomeGroupListBean.class);
        List<HomeGroupListBean> list = (List<HomeGroupListBean>) r[0];
        assertEquals(2, list.size());
        assertEquals("一班", list.get(0).name);
        assertEquals("200", r[1]);
        assertEquals("ok", r[2]);
    }

    @Test
    public void pagedWrapperUnpacksItsArrayAndAnythingElseIsEmpty() throws Exception {
        Object[] r = JsonUtils.getJsonList("{\"code\":\"200\",\"data\":{\"total\":5,\"data\":[{\"id\":\"7\"}]},\"msg\":\"\"}", BaseBean.class);
        assertEquals("7", ((List<BaseBean>) r[0]).get(0).id);
        r = JsonUtils.getJsonList("{\"code\":\"200\",\"data\":{\"data\":\"x\"},\"msg\":\"\"}", BaseBean.class);
        assertTrue(((List<?>) r[0]).isEmpty());
    }

    @Test
    public void singleObjectIsAListOfOne() throws Exception {
        Object[] r = JsonUtils.getJsonList("{\"code\":\"200\",\"data\":{\"id\":\"9\"},\"msg\":\"\"}", BaseBean.class);
        assertEquals("9", ((List<BaseBean>) r[0]).get(0).id);
    }

    @Test
    public void scalarIsReturnedAsText() throws Exception {
        Object[] r = JsonUtils.getJsonList("{\"code\":\"-2\",\"data\":null,\"msg\":\"失败\"}", BaseBean.class);
        assertEquals("null", r[0]);
        assertEquals("-2", r[1]);
        assertEquals("失败", r[2]);
    }

    @Test(expected = Exception.class)
    public void missingKeyFails() throws Exception {
        JsonUtils.getJsonList("{\"code\":\"200\",\"data\":[]}", BaseBean.class);
    }
}
