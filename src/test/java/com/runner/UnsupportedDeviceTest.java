package com.runner;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnsupportedDeviceTest extends AppTest {
    @Test
    public void withoutTheTerminalThePageHearsItIsUnsupported() throws Exception {
        exec("A920Utils", "printText", "[\"Olá\"]");
        assertEquals("[\"Dispositivo não suportado\",\"A920Utils\",\"printText\"]", lastTarget().getJSONArray("funArgs").toString());
    }
}
