-- Stand-in for Microsoft SQL Server used by this project's tests and start command: schema, functions and
-- demo data, run on H2 by SqlServerStandIn at start (${DIR} = this folder, ${HOST} = the stand-in's address).

CREATE TABLE member (Cmember VARCHAR(20) PRIMARY KEY, Cname NVARCHAR(100), Cic VARCHAR(30), Cemail VARCHAR(100),
  Ctel1 VARCHAR(30), Cdob VARCHAR(8), Nsex INT DEFAULT 0, Nmarital INT DEFAULT 0, Nopenpoint INT DEFAULT 0,
  Npoint INT DEFAULT 0, Nredeempt INT NULL, Cadr NVARCHAR(200), Cpostcd VARCHAR(10), Cstate VARCHAR(50),
  Ccountry VARCHAR(50), Cadr2 NVARCHAR(200), Cpostcd2 VARCHAR(10), Cstate2 VARCHAR(50), Ccountry2 VARCHAR(50),
  Creferral VARCHAR(20) NULL);
CREATE TABLE courfl (Ccountry VARCHAR(50), Cstate VARCHAR(50) NULL);
CREATE TABLE memblink (Cmember VARCHAR(20), Creferral VARCHAR(20), Ddate DATETIME);
CREATE TABLE membrefr (Cmember VARCHAR(20), Curl1 VARCHAR(500), Curl2 VARCHAR(500), Curl3 VARCHAR(500), Creject VARCHAR(200));
CREATE TABLE merchant (Cmerchant VARCHAR(20), Cdatabase VARCHAR(50), Cuser VARCHAR(50), Cpass VARCHAR(50), Npos INT,
  Cwebsite VARCHAR(200), Cip VARCHAR(100), Cpass2 VARCHAR(50), Ndiscrate DOUBLE, Ndiscamt DOUBLE, Coffer NVARCHAR(200),
  Cmp_user VARCHAR(50), Cmp_pass VARCHAR(50), Cmp_merchant VARCHAR(50), Cmp_verify VARCHAR(50), Cmp_app VARCHAR(50));
CREATE TABLE storefl (Ctype VARCHAR(20), Cs_name NVARCHAR(100), Madr NVARCHAR(300), Cloc VARCHAR(100), Nlati DOUBLE,
  Nlongi DOUBLE, Coperation VARCHAR(100), Ctel VARCHAR(30));
CREATE TABLE app_sch (Cdate VARCHAR(8), Cmerchant VARCHAR(20), Ctitle NVARCHAR(100), Cdesc NVARCHAR(1000),
  Cexpire VARCHAR(8), Curl VARCHAR(300), Nvoucher INT);
CREATE TABLE app_image (Cname VARCHAR(50), Bimage VARBINARY(8000));
CREATE TABLE app_vche (Cmember VARCHAR(20), Cdate VARCHAR(8), Cmerchant VARCHAR(20), Ctitle NVARCHAR(100),
  Cdesc NVARCHAR(1000), Ndiscrate DOUBLE, Ndiscamt DOUBLE, Cexpire VARCHAR(8), Cimage VARCHAR(50),
  Cmerchant2 VARCHAR(20), Cbarcode VARCHAR(20));

CREATE ALIAS kadria_encrypt FOR 'SqlServerStandInObjects.encrypt';
CREATE ALIAS kadria_member FOR 'SqlServerStandInObjects.member';
CREATE ALIAS kadria_member2 FOR 'SqlServerStandInObjects.member2';

-- Members A, B (a referrer) and C (referred by A), ids are EAN-13 numbers.
INSERT INTO member VALUES
  ('6000000000011', 'ALICE TAN', '900101-14-5678', 'alice@example.com', '012-3456789', '19900101', 1, 2, 100, 250, 50,
   '12 JALAN MAWAR, TAMAN MELATI', '47300', 'SELANGOR', 'MALAYSIA', '8 JALAN KENANGA', '50450', 'KUALA LUMPUR', 'MALAYSIA', NULL),
  ('6000000000028', 'BADRUL HISHAM', '850505-10-1234', 'badrul@example.com', '013-9876543', '19850505', 1, 1, 0, 80, 0,
   '3 LORONG BUNGA RAYA', '81100', 'JOHOR', 'MALAYSIA', '', '', '', '', NULL),
  ('6000000000035', 'CHONG MEI LING', '951212-08-4321', 'meiling@example.com', '016-2223333', '19951212', 2, 1, 0, 10, NULL,
   '21 JALAN SS2/24', '47300', 'SELANGOR', 'MALAYSIA', '', '', '', '', '6000000000011');
INSERT INTO membrefr VALUES ('6000000000011', 'https://shop.example/alice1', 'https://shop.example/alice2',
  'https://shop.example/alice3', '');
INSERT INTO memblink VALUES ('6000000000035', '6000000000028', CURRENT_TIMESTAMP);

INSERT INTO courfl VALUES ('MALAYSIA', 'JOHOR'), ('MALAYSIA', 'KUALA LUMPUR'), ('MALAYSIA', 'PENANG'),
  ('MALAYSIA', 'SELANGOR'), ('SINGAPORE', NULL);

INSERT INTO merchant VALUES
  ('KADRIA', 'pcfair', '', '', 1, 'https://www.members.example', '', '1234', 5, 0, 'Members save 5% on every bill',
   '', '', '', '', ''),
  ('HARI', 'HARI', 'hari', 'hari', 2, 'https://www.members.example', '${HOST}', '5678', 0, 10, 'RM10 off above RM100',
   '', '', '', '', '');

INSERT INTO storefl VALUES
  ('MART', 'KADRIA MART BANGSAR', '1 JALAN TELAWI, BANGSAR, 59100 KUALA LUMPUR', 'BANGSAR', 3.1300, 101.6710, '10AM - 10PM', '03-22820001'),
  ('MART', 'KADRIA MART PETALING JAYA', '5 JALAN SS2/55, 47300 PETALING JAYA', 'PETALING JAYA', 3.1180, 101.6230, '9AM - 11PM', '03-78760002'),
  ('CAFE', 'KADRIA CAFE KLCC', 'LOT 101, SURIA KLCC, 50088 KUALA LUMPUR', 'KLCC', 3.1580, 101.7120, '10AM - 10PM', '03-21610003'),
  ('CAFE', 'KADRIA CAFE CHERAS', '9 JALAN CHERAS, 56100 KUALA LUMPUR', 'CHERAS', 3.0850, 101.7440, '8AM - 9PM', '03-91310004');

INSERT INTO app_sch VALUES
  (FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd'), 'KADRIA', 'Weekend Treats', 'Double points on every purchase this week.',
   FORMATDATETIME(DATEADD('DAY', 7, CURRENT_DATE), 'yyyyMMdd'), '', 0),
  (FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd'), 'HARI', 'HARI Promo', 'See the member promotion online.',
   FORMATDATETIME(DATEADD('DAY', 7, CURRENT_DATE), 'yyyyMMdd'), 'https://www.members.example/promo/Cmember=', 0),
  (FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd'), 'VCHR', 'Free Vouchers', 'Vouchers for members, see My Vouchers.',
   FORMATDATETIME(DATEADD('DAY', 7, CURRENT_DATE), 'yyyyMMdd'), '', 1),
  (FORMATDATETIME(DATEADD('DAY', 1, CURRENT_DATE), 'yyyyMMdd'), 'KADRIA', 'Coming Tomorrow', 'A new deal starts tomorrow.',
   FORMATDATETIME(DATEADD('DAY', 7, CURRENT_DATE), 'yyyyMMdd'), '', 0);

INSERT INTO app_vche VALUES
  ('6000000000011', FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd'), 'VCHR', 'RM5 Voucher', 'RM5 off at KADRIA outlets.', 0, 5,
   FORMATDATETIME(DATEADD('DAY', 7, CURRENT_DATE), 'yyyyMMdd'), 'V001', 'KADRIA', '9550000000018'),
  ('6000000000011', FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd'), 'VCHR', '10% Voucher', '10% off at HARI.', 10, 0,
   FORMATDATETIME(DATEADD('DAY', 7, CURRENT_DATE), 'yyyyMMdd'), 'V002', 'HARI', '9550000000025');

INSERT INTO app_image VALUES
  (FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd') || 'KADRIA', FILE_READ('${DIR}/img/scheme.png')),
  (FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd') || 'KADRIA1', FILE_READ('${DIR}/img/page.png')),
  (FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd') || 'KADRIA2', FILE_READ('${DIR}/img/page.png')),
  (FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd') || 'HARI', FILE_READ('${DIR}/img/scheme.png')),
  (FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd') || 'VCHR', FILE_READ('${DIR}/img/voucher.png')),
  (FORMATDATETIME(DATEADD('DAY', 1, CURRENT_DATE), 'yyyyMMdd') || 'KADRIA', FILE_READ('${DIR}/img/scheme.png')),
  ('V001', FILE_READ('${DIR}/img/voucher.png')),
  ('V002', FILE_READ('${DIR}/img/voucher.png')),
  ('KADRIA', FILE_READ('${DIR}/img/merchant.png')),
  ('HARI', FILE_READ('${DIR}/img/merchant.png')),
  ('MART', FILE_READ('${DIR}/img/mart.png')),
  ('CAFE', FILE_READ('${DIR}/img/cafe.png')),
  ('bdayKADRIA', FILE_READ('${DIR}/img/gift.png')),
  ('bdaygift', FILE_READ('${DIR}/img/gift.png'));
