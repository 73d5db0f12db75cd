/*
 * Builds a 25-character uppercase serial from letters that encode a fixed digit string, random
 * characters and a Base64-derived part. The encoded digits fill ten fixed slots and random
 * characters fill twelve. Slots 3–5 are then Base64-encoded, and the first three encoded
 * characters fill slots 7–9.
 */
package com.dalbelia.lisence;

import com.dalbelia.cipher.Base64;

import java.security.SecureRandom;

public class Serial {
	public String SerialNO(String id){
		// RandomLetter pads this to "1112000000" and maps each digit d to str[d], giving
		// XXXWYYYYYY.
		String idnum="11120";
		Serial serial=new Serial();
		String result="";
		String []sum=new String[25];
		int []num={0,1,5,6,10,11,15,16,20,21};//更具idnum长度改变位置
		int []romnum={2,3,4,12,13,14,17,18,19,22,23,24};
		int []basenum={7,8,9};
		String rom=serial.getCharAndNumr(12);
		String[] r=serial.RandomLetter(idnum);
		for(int i=0;i<r.length;i++){
			sum[num[i]]=r[i];
		}
		char[] romc=rom.toCharArray();
		for(int n=0;n<romnum.length;n++){
			sum[romnum[n]]=romc[n]+"";
		}
		String basestr="";
		for(int j=3;j<6;j++){//变换字符为新得数组
			basestr+=sum[j];
		}
		String bs=serial.Base64(basestr);
		// Three characters encode to four Base64 characters and only the first three are kept; '+'
		// and '/' become 'A'.
		bs=bs.substring(0,3);
		bs=bs.replaceAll("[^\\d|\\w]","A");
		char[] bstr=bs.toCharArray();
		for(int n=0;n<3;n++){
			sum[basenum[n]]=bstr[n]+"";
		}
		for(int c=0;c<sum.length;c++){//变换字符为新得数组
			result+=sum[c];
		}
		result=result.replaceAll("[^\\d|\\w]","A");
		result=result.toUpperCase();
		return result;
	}
	public String[] RandomLetter(String n){
		String[] str=new String[]{"Y","X","W","V","U","T","S","R","Q","P"};
		int a=n.length();
		// Inputs longer than ten characters are read only up to ten; a non-digit character throws
		// NumberFormatException.
		if(a!=10){
			for(int i=0;i<10-a;i++){
				n+="0";
			}
		}
		String[] result=new String[10];
		char[] cn=n.toCharArray();
		for(int i=0;i<10;i++){
			int e=Integer.parseInt(cn[i]+"");
			result[i]=str[e];
		}
		return result;
	}
	//随机生成由大写字母和数字组成的字符串
	public String getCharAndNumr(int length){
		String result="";
		SecureRandom random=new SecureRandom();
		for(int i=0;i<length;i++){
			// For each position, a letter A–Z or a digit 0–9 is chosen with equal chance.
			String charOrNum=random.nextInt(2)%2==0?"char":"num";
			if("char".equalsIgnoreCase(charOrNum)){
				int choice=65;
				result+=(char)(choice+random.nextInt(26));
			}else if("num".equalsIgnoreCase(charOrNum)){
				result+=String.valueOf(random.nextInt(10));
			}
		}
		return result;
	}
	//运用base64编码字符串
	public String Base64(String bno){
		return new Base64().encodeStrFromStr(bno);
	}
}
