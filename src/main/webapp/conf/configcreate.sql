-- EPM tables (SQL Server); run by DBOperations.createDBSchema when the site is first configured

CREATE TABLE UserMaster (
  UserID INT IDENTITY(1,1) PRIMARY KEY,
  epm_host_name NVARCHAR(255) NOT NULL,
  ldap_domain NVARCHAR(255) NOT NULL,
  UserName NVARCHAR(255) NOT NULL,
  First_Name NVARCHAR(255),
  Middle_Name NVARCHAR(255),
  Last_Name NVARCHAR(255),
  Address NVARCHAR(500),
  City NVARCHAR(255),
  State NVARCHAR(255),
  Zip_code NVARCHAR(50),
  Country NVARCHAR(255),
  Email_Address NVARCHAR(255),
  Mobile NVARCHAR(50),
  User_Image NVARCHAR(MAX),
  image_type NVARCHAR(10)
);

CREATE TABLE UserActivities (
  activity_id INT IDENTITY(1,1) PRIMARY KEY,
  username NVARCHAR(255) NOT NULL,
  epm_host_name NVARCHAR(255) NOT NULL,
  ldap_domain NVARCHAR(255) NOT NULL,
  activity_type NVARCHAR(50) NOT NULL,
  activity_date DATETIME NOT NULL,
  activity_op_desc NVARCHAR(1000),
  activity_from_ip NVARCHAR(100),
  activity_by NVARCHAR(255),
  activity_by_role NVARCHAR(50)
);

CREATE TABLE ChallengeResponse (
  epm_host_name NVARCHAR(255) NOT NULL,
  ldap_domain NVARCHAR(255) NOT NULL,
  UserID NVARCHAR(255) NOT NULL,
  Challenge_Response NVARCHAR(MAX)
);

CREATE TABLE ChallengeResponse_Policy (
  Maximum_No_Questions INT NOT NULL,
  Minimum_No_Questions INT NOT NULL,
  Minimum_No_Correct INT NOT NULL
);

CREATE TABLE QuestionMaster (
  QNo INT PRIMARY KEY,
  Question NVARCHAR(500) NOT NULL
);

INSERT INTO ChallengeResponse_Policy (Maximum_No_Questions, Minimum_No_Questions, Minimum_No_Correct) VALUES (3, 2, 2);

INSERT INTO QuestionMaster (QNo, Question) VALUES (1, 'What was the name of your first pet?');
INSERT INTO QuestionMaster (QNo, Question) VALUES (2, 'In which city were you born?');
INSERT INTO QuestionMaster (QNo, Question) VALUES (3, 'What is your mother''s maiden name?');
INSERT INTO QuestionMaster (QNo, Question) VALUES (4, 'What was the name of your primary school?');
INSERT INTO QuestionMaster (QNo, Question) VALUES (5, 'What was the make of your first car?');
INSERT INTO QuestionMaster (QNo, Question) VALUES (6, 'What is the first name of your oldest cousin?');
INSERT INTO QuestionMaster (QNo, Question) VALUES (7, 'In which street did you grow up?');
INSERT INTO QuestionMaster (QNo, Question) VALUES (8, 'What was your childhood nickname?');
