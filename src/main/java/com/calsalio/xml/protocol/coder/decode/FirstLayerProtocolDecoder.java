/*
 * Decodes a first-layer protocol frame. The first byte selects which byte carries the type field.
 * That byte is split into a 2-bit data version and a 6-bit device type, which are joined with the
 * frame kind and a "D" suffix into a protocol id. The definition found for that id and the raw
 * bytes are passed to the inherited decode.
 */
package com.calsalio.xml.protocol.coder.decode;

import com.calsalio.log.Logc;
import com.calsalio.xml.protocol.coder.bean.ProtocolDefinition;

public class FirstLayerProtocolDecoder extends AbstractDecoder
{

	@Override
	public <T> T decode(Object data) throws Exception
	{
		//第一层协议
		byte[] _protocolData = (byte[])data;

		// If the first byte is neither 0xF2 nor 0x5A, these defaults remain, so the id becomes
		// "0-0--D".
		String _cmdType = "";
		byte _cmd_t = 0;
		int _cmd = _protocolData[0] & 0xFF;
		if(_cmd == 0xF2)
		{
			_cmd_t = _protocolData[1];
			_cmdType = "F2";
		}
		else if(_cmd == 0x5A)
		{
			_cmd_t = _protocolData[2];
			_cmdType = "5A";
		}

		// 获取协议各部分字段
		Integer dataVersion 	= ((_cmd_t) >>> 6) & 0x3;
		Integer deviceType 		= (_cmd_t) & 0x3F;

		String protocolId = dataVersion + "-" + deviceType + "-" + _cmdType + "-" + "D";

		//获取协议定义
		ProtocolDefinition protocolDefinition = protocolXmlManager.getProtocolDefinition(protocolId);
		if(protocolDefinition == null)
		{
			Logc.e(Logc.HetLogRecordTag.WIFI_EX_LOG,"can't find the protocol configuration[protocolId:{}]" + protocolId);
			throw new Exception("can't find the protocol configuration[protocolId:" + protocolId + "]");
		}
		protocolDefinition.setClassName(null);
		return decode(protocolDefinition, _protocolData);
	}

}
