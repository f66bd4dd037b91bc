package com.ixmeria.tiaotiaotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixmeria.tiaotiaotong.model.OwnerInfo;

import org.junit.Test;

public class SignInTest extends AppTestBase {

    @Test
    public void signInLoadsOwnerAndOpensMainPage() {
        MainPageActivity main = signIn();
        assertTrue(main.findViewById(R.id.btnHome).isSelected());
        assertEquals("u1001", OwnerInfo.getInstance().getUserId());
        assertEquals("华东物流有限公司", OwnerInfo.getInstance().getUserName());
        assertTrue(OwnerInfo.getInstance().getIsCorp());
    }
}
